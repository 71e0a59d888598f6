/*
 * Runs MainActivity on a real folder named by the folder system property, reusing
 * MainActivityTest's launch, showing and title helpers. It prints the title, the path parts, each
 * row's name and size, and the titles of the dialogs still showing, then renders the screen and
 * each dialog to PNG files.
 */
package tortatec.apps.quicklockfree;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric does the host's part. It launches MainActivity as the launcher does on a storage
 * folder, prints what the screen shows and saves screenshots under target/. Kept out of the plain test run:
 * mvn test -Dtest=StartApp -Dfolder=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dfolder, new File(null) throws NullPointerException before anything is
        // launched.
        MainActivity activity = MainActivityTest.launch(new File(System.getProperty("folder"))).get();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        LinearLayout path = (LinearLayout) activity.findViewById(R.id.pathIndicator);
        String parts = "Path:";
        for (int i = 0; i < path.getChildCount(); i++) {
            parts += " / " + ((TextView) path.getChildAt(i)).getText();
        }
        System.out.println(parts);
        ListView list = (ListView) activity.findViewById(R.id.filesList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("Row: " + ((TextView) row.findViewById(R.id.fileName)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.fileSize)).getText());
        }
        // The decor view includes the action bar as well as the content.
        save(activity.getWindow().getDecorView(), "screen");
        int count = 0;
        for (Dialog dialog : MainActivityTest.showing()) {
            System.out.println("Dialog: " + MainActivityTest.title(dialog));
            // Dialogs are numbered from 1 in the order they were first shown.
            save(dialog.getWindow().getDecorView(), "dialog" + ++count);
        }
    }

    private static void save(View view, String name) throws Exception {
        // createBitmap throws IllegalArgumentException when the view has zero width or height, as
        // happens when it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening fails if there is no target
        // folder.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name + ".png");
    }
}
