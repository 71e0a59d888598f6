/*
 * A file browser Activity over external storage that lists one directory at a time, lets the user
 * select entries by long press and then delete, rename, share, move or copy them, and gates use
 * behind a stored password. Opening a directory pushes the directory to return to and the list
 * scroll state onto two parallel stacks, which back press pops together, while a clickable path
 * indicator is rebuilt from the filesystem root down to the shown directory. The adapter shares
 * selectedFiles and listItemValues by reference, so changing those lists and calling
 * notifyDataSetChanged is how rows update. Move and copy hand the selection to
 * copyOrMoveConfirmedFiles and swap the bottom bar to paste/cancel; paste then works in whatever
 * directory is shown at that moment. Every operation ends in resetOptions, which reports collected
 * failures and clears all selection state, and entries whose names end in
 * MyConstants.CUSTOM_EXTENSION are refused for selection, opening, renaming and deletion.
 */
package tortatec.apps.quicklockfree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Stack;

public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener{
	
	/**
	 * Directory currently listed; assigned only in populateList, and used as the target of paste,
	 * create and select-all.
	 */
	private File currentActiveFile;
	/**
	 * Directories to return to on back; each push is paired with a push on scrollPositionStack,
	 * and customPopBackStack pops both, so the two must stay the same depth.
	 */
	private Stack<File> rootStack;
	private ListView filesList;
	private TextView emptyText;
	private SharedPreferences pref;
	private FilesListAdapter adapter;
	/**
	 * listItemValues and selectedFiles are passed to the adapter by reference; failure lists
	 * accumulate during one operation and are emptied in resetOptions.
	 */
	private ArrayList<File> selectedFiles,listItemValues,copyOrMoveConfirmedFiles,failedToPasteFiles,failedToDeleteFiles;
	/**
	 * fileSelectionStarted is true during long-press selection; fileMoveStarted or fileCopyStarted
	 * stays true from choosing move or copy until resetOptions.
	 */
	private boolean fileSelectionStarted=false,fileMoveStarted=false,fileCopyStarted=false,selectedAll=false;
	private ViewSwitcher viewSwitcher;
	private LinearLayout paste,cancel,rename,share,delete,move,copy;
	private LinearLayout pathIndicator;
	private HorizontalScrollView pathIndicatorContainer;
	private Stack<Parcelable> scrollPositionStack;
	private InterstitialAd interstitialAd;
	private Utils utils;
	private AdRequest interRequest;
	private AdView adView;
	/**
	 * Both dialogs are built once and reused, so repeated onResume calls show the same instance
	 * instead of stacking new ones.
	 */
	AlertDialog passDialog,passChangeDialog;
	/**
	 * Captured in onCreateOptionsMenu; item 0 is shown only while a selection is being made.
	 */
	private Menu myMenu;
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        utils=new Utils(this);
        // Styling is wrapped in try so any failure leaves the default action bar rather than
        // stopping onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         try{
         ActionBar actionBar=getSupportActionBar();
         actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pathIndicatorColor)));
         Spannable text = new SpannableString("QuickLock");
         text.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
         actionBar.setTitle(text);
         }catch(Exception e){e.printStackTrace();}
        }
        initAds();
        // openCount is read before it is incremented and starts at 1: launch 1 triggers nothing,
        // launch 2 asks for a rating unless "rated" exists, launch 3 loads an interstitial, launch
        // 6 does both.
        pref=getSharedPreferences(MyConstants.PREF_NAME,MODE_PRIVATE);SharedPreferences.Editor edit=pref.edit();
        int count=pref.getInt("openCount", 1);
        if(!pref.contains("firstTime")){
         // Only the presence of "firstTime" is checked, so the tip appears on the first launch
         // only.
         startWithTip();edit.putBoolean("firstTime", true);edit.apply();  }
        if(count%2==0&&!pref.contains("rated")&&count!=0){showRate();  }
        if(count%3==0&&count!=0){initInters();  }
        edit.putInt("openCount", count+1);  edit.apply();
        // The lists are created before the adapter because the adapter keeps these same list
        // objects.
        rootStack=new Stack<File>();scrollPositionStack=new Stack<Parcelable>();filesList=(ListView)findViewById(R.id.filesList);
        listItemValues=new ArrayList<File>();selectedFiles=new ArrayList<File>();failedToPasteFiles=new ArrayList<File>();failedToDeleteFiles=new ArrayList<File>();copyOrMoveConfirmedFiles=new ArrayList<File>();
        emptyText=(TextView)findViewById(R.id.empty);
        adapter=new FilesListAdapter(this, listItemValues, selectedFiles);
        filesList.setAdapter(adapter);
        filesList.setOnItemLongClickListener(this); filesList.setOnItemClickListener(this);
        pathIndicator=(LinearLayout)findViewById(R.id.pathIndicator); pathIndicatorContainer=(HorizontalScrollView)findViewById(R.id.pathIndicatorContainer);viewSwitcher=(ViewSwitcher)findViewById(R.id.viewSwitcher);
        paste=(LinearLayout)findViewById(R.id.paste_option_image); cancel=(LinearLayout)findViewById(R.id.cancel_option_image); delete=(LinearLayout)findViewById(R.id.delete_option_image); 
        rename=(LinearLayout)findViewById(R.id.rename_option_image); move=(LinearLayout)findViewById(R.id.move_option_image); copy=(LinearLayout)findViewById(R.id.copy_option_image); 
        share=(LinearLayout)findViewById(R.id.share_option_image);
        delete.setOnClickListener(this); rename.setOnClickListener(this); move.setOnClickListener(this); copy.setOnClickListener(this); share.setOnClickListener(this);
        paste.setOnClickListener(this); cancel.setOnClickListener(this);
        String state=Environment.getExternalStorageState();
        // When storage is not mounted nothing is listed and currentActiveFile stays unset.
        if(Environment.MEDIA_MOUNTED.equals(state)){populateList(Environment.getExternalStorageDirectory());}
        initPathFinder();
    }
    
    /**
     * The preferences are passed so the dialog has access to the app's stored settings.
     */
    public void showRate(){utils.showSweetRateDialog(pref);}
    
	@Override
	public void onBackPressed() {
		// Priority order: leave selection mode first; at the bottom of the stack a pending move or
		// copy is cancelled by one press and a further press finishes the Activity; otherwise go
		// up one level.
		if(fileSelectionStarted){resetOptions();}
		else if(rootStack.isEmpty()){if(fileCopyStarted||fileMoveStarted){resetOptions();}else{finish();}}
		else{customPopBackStack();}
	}
	
	public void customPopBackStack(){
     	// The directory is re-listed before its scroll state is restored, so the restored position
     	// applies to the refilled list.
     	File temp=rootStack.pop();
     	populateList(temp);
     	pathIndicator.removeAllViews();
     	buildPathIndicator(temp);
     	filesList.onRestoreInstanceState(scrollPositionStack.pop());
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The password gate runs on every resume, including a return from another app opened to
		// view or share a file.
		showEnterPasswordInit();
	}

	public void populateList(File queryFile){
		// Set even when the directory can't be read, so an unreadable directory becomes current
		// and shows the empty text.
		currentActiveFile=queryFile;
		listItemValues.clear();
         if (queryFile.canRead()){
        	 // listFiles returns null on an I/O error or for a non-directory; an empty array keeps
        	 // the rest of the method uniform.
        	 File[] files=queryFile.listFiles();if(files==null){files=new File[0];}
        	 Arrays.sort(files, new Comparator<File>() {
    			@Override
    			public int compare(File fileLeft,  File fileRight) {
    				// Case-insensitive comparison with a fixed locale, so "b.txt", "A" and "c"
    				// sort as A, b.txt, c regardless of device language.
    				return fileLeft.getName().toLowerCase(Locale.ENGLISH)
    						.compareTo(fileRight.getName().toLowerCase(Locale.ENGLISH));
    			}
    		});
        	 // Directories first, then files
        	 for(int i=0;i<files.length;i++){if(files[i].isDirectory()){listItemValues.add(files[i]);}}
        	 // Entries that are neither directories nor regular files are skipped by both passes
        	 // and never appear.
        	 for(int i=0;i<files.length;i++){if(files[i].isFile()){listItemValues.add(files[i]);}}        
         }
         adapter.notifyDataSetChanged();
         if(listItemValues.isEmpty()){emptyText.setVisibility(View.VISIBLE);}else{emptyText.setVisibility(View.GONE);}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu reference is kept so selection code can show or hide item 0 later.
		getMenuInflater().inflate(R.menu.main, menu);myMenu=menu;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();boolean result=true;
		if (id == R.id.createNewFile) {
		  showFileOrFolderOptions();
	    } 
	    else if(id==R.id.passwordChange){
	    // With no stored password the user goes straight to setting one; otherwise the current one
	    // must be entered first.
	    if(pref.contains(MyConstants.PREF_PASSWORD)){showEnterPassword();}else{showPasswordChange();}
	    }else if(id==R.id.selectAllMenu){
	    // Toggle: the first tap fills selectedFiles with every entry of the current directory and
	    // marks all rows, the second tap clears everything through resetOptions.
	    if(!selectedAll){
	    File[] files=currentActiveFile.listFiles();selectedFiles.clear();
	    for (File file : files) {selectedFiles.add(file); adapter.notifyDataSetChanged();}selectedAll=true;    }
	    else{resetOptions();}
	    }
		else{result= super.onOptionsItemSelected(item);}
		return result;
	}
	
	public void resetOptions(){
	 // Returns the switcher to child 0, the operation bar, so the next selection starts there
	 // rather than on paste/cancel.
	 selectedFiles.clear();fileSelectionStarted=false;selectedAll=false;viewSwitcher.setDisplayedChild(0);viewSwitcher.setVisibility(View.GONE);myMenu.getItem(0).setVisible(false);
	 copyOrMoveConfirmedFiles.clear();adapter.notifyDataSetChanged();
	 // Failures are reported before the move and copy flags are cleared, because the dialog title
	 // is chosen from fileMoveStarted.
	 if(failedToPasteFiles.size()>0){
		// Failed names are joined one per line for the dialog body.
		String temp="";for(File file : failedToPasteFiles) {temp+=file.getName()+"\n";}	
		String title="";
		if(fileMoveStarted){title="Move Failed";}else{title="Copy Failed";}
		utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, title, temp);failedToPasteFiles.clear();
	 }failedToDeleteFiles.clear();fileMoveStarted=false;fileCopyStarted=false;
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves the bottom bar and the path indicator; any view not matched below is
		// a path chip whose tag holds its File.
		if(v.getId()==R.id.delete_option_image){
			// Only the selection count is passed to the confirmation dialog.
			utils.showSweetDeleteDialog(this, selectedFiles.size());
		}else if(v.getId()==R.id.rename_option_image){
			if(selectedFiles.size()==1){renameFile();}else{utils.showSweetAlertDialog(SweetAlertDialog.WARNING_TYPE, "Invalid Operation","Cannot rename multiple files");}
		}
		else if(v.getId()==R.id.move_option_image){fileMoveStarted=true;myMenu.getItem(0).setVisible(false);doMoveOrCopyBasicOperation();}
		else if(v.getId()==R.id.copy_option_image){fileCopyStarted=true;myMenu.getItem(0).setVisible(false);doMoveOrCopyBasicOperation();}
		else if(v.getId()==R.id.paste_option_image){if(fileMoveStarted){doMovePaste();}else if(fileCopyStarted){doCopyPaste();}}
		else if(v.getId()==R.id.cancel_option_image){resetOptions();}
		else if(v.getId()==R.id.share_option_image){
			ArrayList<Uri> fileUris=new ArrayList<Uri>();
			for (File myFile : selectedFiles) {fileUris.add(Uri.fromFile(myFile));}
			Intent shareIntent=new Intent();shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);shareIntent.setType("*/*");	
	    	startActivity(Intent.createChooser(shareIntent,"Share images to.."));
		}else{File f=(File)v.getTag();handleDirectoryOpening(f,true);}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		File file=listItemValues.get(pos);
		// Long press during a pending move or copy abandons it before starting a new selection.
		if(fileMoveStarted||fileCopyStarted){resetOptions();}	
		// Locked names can neither start nor extend a selection.
		if(!file.getName().endsWith(MyConstants.CUSTOM_EXTENSION)){
			viewSwitcher.setVisibility(View.VISIBLE);myMenu.getItem(0).setVisible(true);fileSelectionStarted=true;performSelection(file, view);
		}
		else{utils.showSweetAlertDialog(SweetAlertDialog.WARNING_TYPE, "Invalid Operation", "This file is locked.");}
		// Returning true consumes the event so the ordinary item click does not also fire.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,long arg3) {
		File file=listItemValues.get(pos);
		// In selection mode a tap toggles the row instead of opening it.
		if(fileSelectionStarted==true){performSelection(file, view);}
		else{
			if(file.isDirectory()){handleDirectoryOpening(file,false);}
			else{
		    String type=URLConnection.guessContentTypeFromName(file.getPath());
		    if(file.getName().endsWith(MyConstants.CUSTOM_EXTENSION)){utils.showSweetAlertDialog(SweetAlertDialog.WARNING_TYPE, "Invalid Operation", MyConstants.FILE_IS_LOCKED);}
		    else{
		     if(type==null){type="*/*";}
	    	 Intent intent=new Intent(Intent.ACTION_VIEW);
	    	 Uri data=Uri.fromFile(file);
	    	 intent.setDataAndType(data,type);
	    	 // startActivity throws when no app can handle the intent; that is reported instead of
	    	 // crashing.
	    	 try {startActivity(intent);} catch (Exception e) {utils.showSweetAlertDialog(SweetAlertDialog.WARNING_TYPE, "Invalid Operation", MyConstants.UNABLE_TO_OPEN);}	
		      }	
		   }
		}
	}
	
	public void performSelection(File file,View view){ 
		// Removing the last selected entry ends selection mode entirely; the row background is set
		// directly here while the adapter uses selectedFiles on redraw.
		if(selectedFiles.contains(file)){selectedFiles.remove(file);view.setBackgroundColor(Color.TRANSPARENT);if(selectedFiles.size()==0){resetOptions();}}
		else{view.setBackgroundColor(MyConstants.SELECTED_BG_COLOR);selectedFiles.add(file);}
	}
	
	public void handleDirectoryOpening(File file,boolean fromPathIndicator){
	    // From a path chip the directory being left is pushed, so back returns where the user was;
	    // from the list the parent of the tapped child, which is the current directory, is pushed.
	    if(fromPathIndicator){rootStack.push(currentActiveFile);}else if(file.getParentFile()!=null){rootStack.push(file.getParentFile());}  
	    // Saved before the list is refilled so it captures the position in the directory being
	    // left.
	    scrollPositionStack.add(filesList.onSaveInstanceState());
	    pathIndicator.removeAllViews();buildPathIndicator(file);
	    populateList(file);
	}
	
	/**
	 * Used from the menu to verify the current password before changing it; a new cancellable
	 * dialog is built on each call.
	 */
	public void showEnterPassword(){
		  View dialoglayout=getLayoutInflater().inflate(R.layout.enter_password_layout,null);
		  final EditText password=(EditText)dialoglayout.findViewById(R.id.password);
		  AlertDialog.Builder builder=new AlertDialog.Builder(this);
		  builder.setTitle("Current Password");
		  builder.setView(dialoglayout);
		  builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.cancel();
		   }
		  });
		  builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    // Matches only the exact stored string; on success the set-password dialog follows.
		    if(pref.getString(MyConstants.PREF_PASSWORD, "").equals(password.getText().toString())){
		     showPasswordChange();
		    }else{
		     utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Wrong Password","");
		    }   
		   }
		  });
		  builder.show();
	}
	
	public void showPasswordChange(){
		// Built once; the builder gets a null Ok listener and the real one is attached in onShow,
		// because a builder listener always dismisses the dialog even on invalid input.
		if(passChangeDialog==null){
	    View dialoglayout= getLayoutInflater().inflate(R.layout.new_password_layout,null);
        final EditText newPassword=(EditText)dialoglayout.findViewById(R.id.newPassword);
        final EditText confirmPassword=(EditText)dialoglayout.findViewById(R.id.confirmPassword);
		final SharedPreferences pref=getSharedPreferences(MyConstants.PREF_NAME, MODE_PRIVATE);
		// Not cancellable, so back can't skip setting a password; only a valid, matching entry
		// closes it.
		AlertDialog.Builder builder=new AlertDialog.Builder(this).setCancelable(false).setPositiveButton("Ok", null);
		builder.setTitle("Set new password");
		builder.setView(dialoglayout);
	    passChangeDialog=builder.create();
	    passChangeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		   @Override
		   public void onShow(DialogInterface dialog) {
		   // Replace the default listener so the dialog stays open on invalid input
		   Button postiveButton=passChangeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		   postiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				  String pass=newPassword.getText().toString();    
			      String confPass=confirmPassword.getText().toString();
			      // Rejects an empty entry before the fields are compared.
			      boolean passCondition=((pass!=null)&(!pass.equals("")));
				  if(passCondition){
					// Only when both fields match is the password stored and the dialog closed.
					if(pass.equals(confPass)){  
				     utils.showSweetAlertDialog(SweetAlertDialog.SUCCESS_TYPE, "Success","Password set successfully");
					 SharedPreferences.Editor edit=pref.edit();edit.putString(MyConstants.PREF_PASSWORD,pass);edit.apply();
					 passChangeDialog.cancel();
					}
					else{Toast.makeText(MainActivity.this, "Field values don't match.", Toast.LENGTH_SHORT).show();}
				    // Both fields are cleared after any non-empty attempt, matched or not, so the
				    // reused dialog reopens blank.
				    confirmPassword.setText("");newPassword.setText("");
				  }
				  else{Toast.makeText(MainActivity.this, "Password field is empty.", Toast.LENGTH_SHORT).show();}
				}
		   });
		   }
	    });
	}
	// Runs for both a newly built and a reused dialog.
	passChangeDialog.show();
 }
	
	public void showPassNotSetError(String message){
	utils.showSweetPassNotSetDialog(this, message);
	}
	
	public void deleteFiles(){
		// Each selected entry is deleted recursively; only entries that no longer exist are
		// dropped from the listing.
		if(selectedFiles.size()!=0){
	     int size=selectedFiles.size();
	     for(int i=0;i<size;i++){
	      File selectTemp=selectedFiles.get(i);
	      deleteRecursive(selectTemp);
		  // Existence is tested rather than the failure list, because a directory that is only
		  // partly emptied still exists and stays listed.
		  if(selectTemp.exists()==false){if(listItemValues.contains(selectedFiles.get(i))){listItemValues.remove(selectedFiles.get(i));}}}  }
		
		// The success dialog appears only when nothing at any depth failed; otherwise the failed
		// names are listed.
		if(failedToDeleteFiles.size()==0){
			utils.showSweetAlertDialog(SweetAlertDialog.SUCCESS_TYPE, "Files Deleted successfully", "");
		}else{
			String temp="";
			for(File f:failedToDeleteFiles){temp+=f.getName()+"\n";}
			utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Delete Failed ", temp);	}
		// Clears the selection and failedToDeleteFiles, so the next delete starts with an empty
		// failure list.
		resetOptions();
	    } 
	
	public void deleteRecursive(File file){
		// A file is refused when it is not writable or carries the locked extension; either way it
		// is recorded instead of deleted.
		if(file.isFile()){if(!file.canWrite()||file.getName().endsWith(MyConstants.CUSTOM_EXTENSION)){failedToDeleteFiles.add(file);}
		else if(!file.delete()){failedToDeleteFiles.add(file);}}
		else{
			// Children are deleted first because delete() removes only empty directories; one
			// locked file inside keeps its directory, so both are recorded, e.g. a folder holding
			// a.txt and a locked file yields two failure names.
			if(file.canWrite()){
			File[] files=file.listFiles();
		    // A null listing skips the children and goes straight to the directory delete.
		    for(int j=0;files!=null&&j<files.length;j++){deleteRecursive(files[j]);}
		    if(!file.delete()){failedToDeleteFiles.add(file);}
			}
			else{
			failedToDeleteFiles.add(file);
			}
		}
	}

	public void renameFile(){
		// Reached only when exactly one entry is selected.
		final File file=selectedFiles.get(0);
	    // Non-writable files are reported as read-only before the locked check, so a read-only
	    // locked file shows the read-only message.
	    if(file.canWrite()&&(!file.getName().endsWith(MyConstants.CUSTOM_EXTENSION))){
	     AlertDialog.Builder dialog=new AlertDialog.Builder(this);
	     final EditText newName=new EditText(this);
	     String fileName=file.getName();
	     newName.setText(fileName);dialog.setView(newName);
	     dialog.setTitle("Rename");
         dialog.setMessage("Enter new name");
         dialog.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) { 
          // The new name is placed in the same parent directory, taken exactly as typed.
          String path=file.getParent();File newFile=new File(path+"/"+newName.getText().toString());
          try{
        	 if(file.renameTo(newFile)){
              // populateList re-reads the directory, so the list is rebuilt from disk after the
              // rename.
              listItemValues.remove(file);listItemValues.add(newFile);populateList(currentActiveFile);
        	 }else{
        	  utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to rename file.");	  
        	 }
          }catch(Exception e){	
          utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to rename file.");
          }
         // Selection is cleared whatever the outcome; cancel does the same.
         resetOptions();
         }
         });
         dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {dialogInterface.cancel();resetOptions();}
         });
         dialog.show();
		}
		else if(file.canWrite()==false) {utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Rename Failed", "Read Only File");}
		else{utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Rename Failed", "File is locked.");}		
	}
	
	public void doMoveOrCopyBasicOperation(){
		// The selection is copied out so the user can navigate to a target; selection mode ends
		// but the move or copy flag stays, and showNext swaps the bar to paste/cancel.
		copyOrMoveConfirmedFiles.clear();copyOrMoveConfirmedFiles.addAll(selectedFiles);selectedFiles.clear();
		fileSelectionStarted=false;viewSwitcher.showNext();adapter.notifyDataSetChanged();
	}
	
	public void doMovePaste(){
		// The target is the directory shown when paste is pressed; an existing name there is never
		// overwritten and counts as a failure.
		String currentPath=currentActiveFile.getPath()+"/";
		for(File f:copyOrMoveConfirmedFiles){
			File newFile=new File(currentPath+f.getName());
			 if(!newFile.exists()){
		        // renameTo returns false when the move can't be done, e.g. across filesystems, and
		        // that entry is recorded.
		        if(f.renameTo(newFile)){ 
		         listItemValues.remove(f);listItemValues.add(newFile);
		        }else{failedToPasteFiles.add(newFile);
		        }
			 }else{failedToPasteFiles.add(newFile);}
		}resetOptions();populateList(currentActiveFile);	
	}
	
	public void doCopyPaste(){
		// Copying runs off the UI thread; CopyTask reports when it finishes.
		new CopyTask().execute();
	}
	
	public void doRecursivePaste(File file,String pastePath){
		// pastePath must end with a separator because the name is appended directly:
		// ("/sdcard/a.txt", "/sdcard/Docs/") gives "/sdcard/Docs/a.txt".
		File newFile=new File(pastePath+file.getName());
	    if(file.isFile()){
	    // Existing targets are never overwritten; the clash is recorded as a failure.
	    if(!newFile.exists()){
	    FileOutputStream out=null;FileInputStream in=null;
	    try{
	     newFile.createNewFile();
	     out=new FileOutputStream(newFile);
	     in=new FileInputStream(file);
	     FileChannel inChannel=in.getChannel();
	     FileChannel outChannel=out.getChannel();
	     // Copies the whole source, from position 0 for its full size, channel to channel.
	     outChannel.transferFrom(inChannel, 0, inChannel.size());
	     inChannel.close();outChannel.close();
	    }catch(Exception e){failedToPasteFiles.add(newFile);e.printStackTrace();}
	    finally{try{if(in!=null){in.close();}if(out!=null){out.close();}}catch(IOException e){e.printStackTrace();}}
	    }else{failedToPasteFiles.add(newFile);}
	    }
	    else{
	     File[] files=file.listFiles();
	     if(!newFile.exists()){
	     // The target directory is made first, then each child is copied into it; if mkdir fails
	     // or the listing is null, the whole subtree is recorded as one failure.
	     if(newFile.mkdir()&&files!=null){
	      for (File myFile : files) {  doRecursivePaste(myFile, newFile.getPath()+"/");   }    }else{failedToPasteFiles.add(newFile);}
	     }else{failedToPasteFiles.add(newFile);}
	    }	  
	}
	
	 public void showFileOrFolderOptions(){
		// Index 0 of the choice creates a file and index 1 a folder.
		CharSequence[] options=new CharSequence[] {"File","Folder"};  
		new AlertDialog.Builder(this).setTitle("Create New").setItems(options,new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		  final EditText newFileName=new EditText(MainActivity.this);
		  if(which==0){ //For create file option
		   new AlertDialog.Builder(MainActivity.this).setTitle("New File").setMessage("Enter new file name").setView(newFileName)
		   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {dialog.cancel();}})
		   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialogInterface, int which) { 
	       // The name is appended to the current directory's absolute path exactly as typed.
	       File file=new File(currentActiveFile.getAbsolutePath()+"/"+newFileName.getText().toString());
	       // An existing name is refused; an IOException from createNewFile is also reported as a
	       // failure.
	       if(!file.exists()){
	        try {
	         file.createNewFile();listItemValues.add(file);populateList(currentActiveFile);
	        } catch (IOException e) {e.printStackTrace();
	        utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to create file");}  
	       }else{
	        utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to create file");
	       }    	  
	       }})
		   .show();
		  }
		  else if(which==1){ //For folder creation
		   new AlertDialog.Builder(MainActivity.this).setTitle("New Folder").setMessage("Enter new folder name").setView(newFileName)
		   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {dialog.cancel();}})
		   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialogInterface, int which) { 
		   File file=new File(currentActiveFile.getAbsolutePath()+"/"+newFileName.getText().toString());
		   // mkdir is tried only when the name is free, because && stops at the first false.
		   if(!file.exists()&&file.mkdir()){
		    try { listItemValues.add(file); populateList(currentActiveFile);
		    } catch (Exception e) { e.printStackTrace(); utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to create folder"); }
		   }else{ utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to create folder"); }    	  
		   }})
		   .show();
		  }
		 }}).show();
	    }
	
	/**
	 * Captures the target folder and a copy of the file list when constructed on the UI thread, so
	 * navigating while it runs doesn't change what is copied or where.
	 */
	private class CopyTask extends AsyncTask<Void,Void,Void> {
	SweetAlertDialog progress;public boolean completed;
	File pasteFolder=currentActiveFile;ArrayList<File> pasteFiles=new ArrayList<File>(copyOrMoveConfirmedFiles);
		@Override
		protected void onPreExecute() {
		  progress=new SweetAlertDialog(MainActivity.this,SweetAlertDialog.PROGRESS_TYPE)
		    .setTitleText("Copying").showCancelButton(true).setCancelText("Do In Background");  	
		  progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				viewSwitcher.setDisplayedChild(0);viewSwitcher.setVisibility(View.GONE);    
			}
		 });
		  progress.show();
		  super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			for (File f: pasteFiles) {
				// Each source must be readable and the target writable before recursion; otherwise
				// the source itself is recorded.
				if(f.canRead()&&pasteFolder.canWrite()){
		         doRecursivePaste(f,pasteFolder.getPath()+"/");
			    }else{failedToPasteFiles.add(f);}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Success is announced only with no failures; otherwise resetOptions shows the failed
			// names.
			if(failedToPasteFiles.size()==0){  utils.showSweetAlertDialog(SweetAlertDialog.SUCCESS_TYPE, "Copy completed", "");  }
			// Re-lists currentActiveFile, the directory now shown, which can differ from
			// pasteFolder if the user navigated meanwhile.
			resetOptions();populateList(currentActiveFile);
			// Closes the progress dialog if the user didn't already send the copy to the
			// background.
			if(progress.isShowing()){progress.cancel();}
			super.onPostExecute(result);
		}
	}
	
	public void initAds(){
	 adView=(AdView)findViewById(R.id.adView);
	 AdRequest adRequest=new AdRequest.Builder().addTestDevice("699BCA8F52BE11F73CED930436673048").build();
	 adView.loadAd(adRequest);
	 adView.setAdListener(new AdListener() {
		@Override
		public void onAdLoaded() {
		super.onAdLoaded();
		// The banner is made visible only once an ad has loaded.
		adView.setVisibility(View.VISIBLE);
	}});
	}
	
	public void initInters(){
	// Built only on launches where openCount is a multiple of 3; the listener shows the ad as soon
	// as it loads.
	interRequest=new AdRequest.Builder().addTestDevice("699BCA8F52BE11F73CED930436673048").build();
	interstitialAd=new InterstitialAd(this);
	interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialId));
	interstitialAd.loadAd(interRequest);
	interstitialAd.setAdListener(new AdListener() {
	 @Override
	 public void onAdLoaded() {
	 super.onAdLoaded();
	 displayInterstitial();
	 }
	});
	}
	
	public void displayInterstitial(){
	// Guarded so nothing is shown if the ad isn't ready.
	if(interstitialAd.isLoaded()){ interstitialAd.show(); }  
	}	
	
	public void startWithTip(){
		utils.showSweetTipDialog(this);
	}
	
	public void initPathFinder(){
		  // The path indicator always starts at the external storage directory, whether or not it
		  // was listed.
		  File f=Environment.getExternalStorageDirectory();
		  buildPathIndicator(f);
	}
	
	// Builds the path indicator from the root down to the given file
	public void buildPathIndicator(File f){
		  // Recursing on the parent before adding the chip adds ancestors left to right, e.g.
		  // /storage/emulated/0 gives root, storage, emulated, 0; the filesystem root has an empty
		  // name and is labelled "root".
		  if(f!=null){
		 buildPathIndicator(f.getParentFile());
		 if(f.getName().equals("")){
		 TextView t=new TextView(this);
		 t.setPadding(15,15,15,15);
		 t.setBackgroundResource(R.drawable.path_item_bg);
         t.setText("root");t.setTag(f);t.setOnClickListener(this);
         pathIndicator.addView(t);      
		 }else{
         TextView t=new TextView(this);
         t.setText(f.getName());
         t.setPadding(15,15,15,15);
         t.setBackgroundResource(R.drawable.path_item_bg);
         t.setTag(f);
         LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
         // A small left margin separates chips; the root chip, being first, has none.
         param.leftMargin=3;t.setLayoutParams(param);
         t.setOnClickListener(this);
         pathIndicator.addView(t);
        	    // The scroll is delayed so the new chips are laid out before scrolling to show the
        	    // deepest level.
        	    new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					 pathIndicatorContainer.fullScroll(View.FOCUS_RIGHT);
				}
				}, 100);
		 }
		  }
	 }
	
	public void showEnterPasswordInit(){
		// Built once; not cancellable and its negative button finishes the Activity, so browsing
		// continues only after the right password.
		if(passDialog==null){
	    View dialoglayout=getLayoutInflater().inflate(R.layout.enter_password_layout, null);	   
	    final EditText password=(EditText)dialoglayout.findViewById(R.id.password);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final SharedPreferences pref=getSharedPreferences(MyConstants.PREF_NAME, MODE_PRIVATE);
		builder.setTitle("Enter password");
		builder.setCancelable(false);
		builder.setView(dialoglayout);
		builder.setNegativeButton("Exit",new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			finish();
		 }
		});
		// A null listener here is replaced in onShow so a wrong entry keeps the dialog open.
		builder.setPositiveButton("Ok", null);
		passDialog=builder.create();
		passDialog.setOnShowListener(new DialogInterface.OnShowListener() {	 
		@Override
		public void onShow(DialogInterface dialog) {	
		 Button postiveButton=passDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		 postiveButton.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		 // On a match the field is cleared so the next resume starts empty; on a mismatch it is
		 // cleared and a toast shown.
		 if(pref.getString(MyConstants.PREF_PASSWORD, "").equals(password.getText().toString())){
			passDialog.cancel();password.setText("");
		 }else{
		    Toast.makeText(MainActivity.this,"Wrong password",Toast.LENGTH_SHORT).show();
		    password.setText("");
		    }}
		 });
		 }
		});	
		}
		// With a stored password the gate is shown unless already visible; without one, setting a
		// password is forced, again only if that dialog isn't already up.
		if(pref.contains(MyConstants.PREF_PASSWORD)){
			if(!passDialog.isShowing()){passDialog.show();}
		}else{
			if(passChangeDialog==null||!passChangeDialog.isShowing()){ showPasswordChange(); }
		}
	}
}
