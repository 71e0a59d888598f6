/*
 * Backs a file-browser list in which each row shows a File's name, its size or child count, a type
 * icon and a key icon, and rows found in the selection list are highlighted. Taps on the key are
 * handled by this same adapter. A writable regular file is renamed with the custom extension
 * appended. A file that already has the extension opens a password prompt and is renamed back when
 * the password matches. Both renames swap the new File into the shared list at the old index and
 * refresh the list.
 */
package tortatec.apps.quicklockfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.ArrayList;

public class FilesListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The constructor stores the caller's list itself, not a copy, so the in-place swaps done on
     * lock and unlock also change the list the caller holds.
     */
    private ArrayList<File> listItemValues;
    /**
     * Only read here, to choose each row's background; contains uses File.equals, so a renamed
     * File no longer matches its old selected entry.
     */
    private ArrayList<File> selectedFiles;
    private Context context;
    /**
     * Shows the result dialogs after lock and unlock attempts.
     */
    Utils utils;

    public FilesListAdapter() {

    }

    public FilesListAdapter(Context mContext, ArrayList<File> mListItemValues, ArrayList<File> mSelectedFiles) {

        listItemValues = mListItemValues;
        selectedFiles = mSelectedFiles;
        context = mContext;
        utils= new Utils(context);
    }

    @Override
    public int getCount() {
        return listItemValues.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        final File file = listItemValues.get(pos);
        ViewHolder viewHolder;
        //Don't inflate layout if recycled instance already exists
        if (view == null) {
            // The holder caches the four child views on the row's tag, so a recycled row skips
            // every findViewById call.
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_view, viewGroup, false);
            viewHolder.fileName = (TextView) view.findViewById(R.id.fileName);
            viewHolder.fileSize = (TextView) view.findViewById(R.id.fileSize);
            viewHolder.fileTypeImage= (ImageView) view.findViewById(R.id.fileTypeImage);
            viewHolder.fileLockImage = (ImageView) view.findViewById(R.id.fileLockImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.fileName.setText(file.getName());

        // Highlight selected files
        if(selectedFiles.contains(file)){
            view.setBackgroundColor(MyConstants.SELECTED_BG_COLOR);
        }
        else{
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // for files
        if (file.isFile()) {
            // Worked example: a 1536-byte file calls calcSize(1536, 0), which rounds 1.5 up to 2
            // and returns "2 KB".
            viewHolder.fileSize.setText(calcSize(file.length(), 0));
            viewHolder.fileTypeImage.setImageResource(resolveType(file));
        }
        else{ //for folder
            viewHolder.fileSize.setText(countChildFiles(file));
            viewHolder.fileTypeImage.setImageResource(R.drawable.folder_icon);
        }


        // Only writable regular files get a key icon; folders and read-only files get a
        // transparent image, though the click listener below is still attached to them.
        if(file.isFile() && file.canWrite()){
            if (file.getName().endsWith(MyConstants.CUSTOM_EXTENSION)) {
                // lock
                viewHolder.fileLockImage.setImageResource(R.drawable.key_closed);
            } else {
                // unlock
                viewHolder.fileLockImage.setImageResource(R.drawable.key_open);
            }
        }
        else {
            viewHolder.fileLockImage.setImageResource(android.R.color.transparent);
        }




       // Every row's key view shares this adapter as its listener, and the absolute path in the
       // tag is how onClick knows which file was tapped; the tag is set on every bind because
       // views are recycled across positions.
       viewHolder.fileLockImage.setOnClickListener(this);
       viewHolder.fileLockImage.setTag(file.getAbsolutePath());


        return view;
    }

    //add more conditions to resolveType
    public int resolveType(File file) {

        // endsWith is case-sensitive and the checks run in order with the first match winning, so
        // "photo.JPG" falls through to the unknown icon.
        String fileName = file.getName();
        int img;
        if (fileName.endsWith(".pdf")) {
            img = R.drawable.pdf_icon;
        } else if (fileName.endsWith(".txt")) {
            img = R.drawable.text_icon;
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".png") ) {
            img = R.drawable.image_icon;
        }  else if(fileName.endsWith(".mp4") || fileName.endsWith(".avi")){
            img = R.drawable.video_icon;
        }
        else if(fileName.endsWith(".mp3") || fileName.endsWith(".wmv") || fileName.endsWith(".aac")){
            img = R.drawable.songs_icon3;
        }
        else if(fileName.endsWith(".zip") || fileName.endsWith(".rar")){
            img = R.drawable.zip_icon2;
        }
        else if(fileName.endsWith(MyConstants.CUSTOM_EXTENSION)){
            img = R.drawable.lock;
        }
        else {
            img = R.drawable.unknown_icon;
        }
        return img;
    }


    public String countChildFiles(File file) {

        // query the files from the directory
        String files = "";
        // A folder that can't be read reports "0 file" without being listed; if listFiles returns
        // null, that is also counted as 0.
        if(file.canRead()){
            File[] children = file.listFiles();
            int totalFiles= children == null ? 0 : children.length;
            // Any count other than 0 or 1 takes the plural, so 3 gives "3 files" while 0 gives "0
            // file".
            if (totalFiles!= 1 && totalFiles!= 0) {
                files = totalFiles+ " files";
            } else {
                files = totalFiles+ " file";
            }
        }
        else{
            files = "0 file";
        }
        return files;

    }

    //recursively convert bytes to B, KB etc
    public String calcSize(long size, int power) {

        // Each recursion divides by 1024 with rounding and moves up one unit; e.g. 1048575 rounds
        // to 1024, which is not below 1024, so it recurses once more down to 1 and returns "1 MB".
        if (size < 1024) {
            if (power == 0)
                return size + " B";
            else if (power == 1)
                return size + " KB";
            else if (power == 2)
                return size + " MB";
            else if (power == 3)
                return size + " GB";
            else if (power == 4)
                return size + " TB";
            else
                // more than 1 TB
                return "Very Large File";
        } else {
            return calcSize(Math.round(size / 1024.0), power + 1);
        }
    }

    @Override
    public void onClick(View view) {

        ImageView v = (ImageView) view;
        // The tag holds the absolute path set in getView, so the File is rebuilt from that path
        // rather than read from the list.
        File curFile = new File((String) view.getTag());

        // Any name ending with the custom extension counts as locked and needs the password; every
        // other name is a lock request.
        if (curFile.getName().endsWith(MyConstants.CUSTOM_EXTENSION)) {
            // unlock
            showEnterPassword(curFile.getName(), v, curFile); //unlock the rpql file after the password is entered
        }
        else {
            //cannot lock directories
            if(curFile.isDirectory()){
                return;
            }
            if (curFile.canWrite()) {
                // lock
                String newPath = curFile.getPath() + MyConstants.CUSTOM_EXTENSION;
                File newFile = new File(newPath); // adds .rpql
                // The rename is refused when the target name already exists, so an existing locked
                // file is never overwritten; on failure the list is left unchanged.
                if (newFile.exists() || !curFile.renameTo(newFile)) {
                    utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to lock file.");
                    return;
                }
                // Putting the new File back at the same index keeps the row in place; indexOf
                // finds the old entry because File.equals compares paths.
                int addIndex = listItemValues.indexOf(curFile);
                listItemValues.remove(curFile); //remove file which is not renamed
                listItemValues.add(addIndex, newFile); //add the newFile
                // Rebinding redraws the key icon as well; the direct setImageResource below
                // updates the tapped view straight away.
                notifyDataSetChanged();
                // change key image to closed
                v.setImageResource(R.drawable.key_closed);
            }
        }
    }

    /**
     * Returns true only when the rename succeeded and the list was updated. The file's name must
     * end with the custom extension, because exactly that many characters are cut from the end of
     * the path.
     */
    public boolean unlockFile(ImageView v, File curFile) {

        // E.g. "/docs/a.txt.rpql" loses the extension's length and becomes "/docs/a.txt".
        String newPath = curFile.getPath().substring(0, curFile.getPath().length() - MyConstants.CUSTOM_EXTENSION.length());

        File newFile = new File(newPath);
        if (newFile.exists() || !curFile.renameTo(newFile)) {
            return false;
        }
        int addIndex = listItemValues.indexOf(curFile);
        listItemValues.remove(curFile); //remove file which is not renamed
        listItemValues.add(addIndex, newFile); //add the newFile
        notifyDataSetChanged();
        // change key image to open
        v.setImageResource(R.drawable.key_open);
        return true;
    }

    /**
     * The context must be a MainActivity, because both the inflater and the fallback come from it.
     * If no password has been saved yet, the password-change flow is shown instead of the prompt.
     * Otherwise, Ok compares the entered text with the stored value; on a match unlockFile does
     * the rename and a success or error dialog follows, and a mismatch shows a wrong-password
     * dialog.
     */
    public void showEnterPassword(String name, final ImageView v, final File curFile) {

        View dialoglayout = ((MainActivity) context).getLayoutInflater().inflate(R.layout.enter_password_layout, null);
        final EditText password = (EditText) dialoglayout.findViewById(R.id.password);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final SharedPreferences pref = context.getSharedPreferences(MyConstants.PREF_NAME, Context.MODE_PRIVATE);
        builder.setTitle("Unlock file");
        builder.setView(dialoglayout);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pref.getString(MyConstants.PREF_PASSWORD, "").equals(password.getText().toString())) {
                    if (unlockFile(v, curFile)) {
                        utils.showSweetAlertDialog(SweetAlertDialog.SUCCESS_TYPE, "File Unlocked","");
                    } else {
                        utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Error", "Failed to unlock file.");
                    }

                } else {
                    utils.showSweetAlertDialog(SweetAlertDialog.ERROR_TYPE, "Wrong Password","");
                }
            }
        });
        if (pref.contains(MyConstants.PREF_PASSWORD)) {
            builder.show();
        } else {
            ((MainActivity) context).showPasswordChange();
        }
    }

    /**
     * Holds a row's child views so that getView can rebind a recycled row without searching its
     * view hierarchy again.
     */
    private static class ViewHolder {
        ImageView fileTypeImage, fileLockImage;
        TextView fileName, fileSize;
    }
}
