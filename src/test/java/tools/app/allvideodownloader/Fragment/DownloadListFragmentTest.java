/*
 * Checks the saved videos screen against files placed in the external Download folder before each
 * test: listing, opening, sharing, deleting, refreshing and the empty state. The screen fills its
 * list after setup returns, so each test waits on the list's visibility and adapter count before
 * reading rows. populateItems then builds the row views that the clicks need.
 */
package tools.app.allvideodownloader.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.app.allvideodownloader.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.share.AppStoreLinks;

@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {
    File folder;
    DownloadListFragment screen;
    ListView list;

    @Before
    public void putFiles() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        // Only a.mp4 and b.mp4 are expected as rows: c.MP4 shows the extension check is
        // case-sensitive, and d.txt is no video.
        for (String name : new String[]{"a.mp4", "b.mp4", "c.MP4", "d.txt"}) {
            new File(folder, name).createNewFile();
        }
    }

    private void open() throws Exception {
        screen = Robolectric.buildActivity(DownloadListFragment.class).setup().get();
        list = screen.findViewById(R.id.list);
        // Visible with an adapter marks that the first load has finished.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
    }

    /** The rows' names, in order, once the list has been reloaded to count rows. */
    private String rows(int count) throws Exception {
        // The count wait also covers reloads after a delete or refresh, which may finish later.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.itemTitle)).getText()).append(' ');
        }
        // The trim drops the space appended after the last name.
        return names.toString().trim();
    }

    /** Presses the delete dialog's button; the dialog hands the press on through the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // idle runs the messages the click posted, so the delete or cancel has happened before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheMp4FilesAndOpensOne() throws Exception {
        open();
        String names = rows(2);
        // The folder listing has no fixed order, so either order passes.
        assertTrue(names, names.equals("a.mp4 b.mp4") || names.equals("b.mp4 a.mp4"));

        list.getChildAt(0).findViewById(R.id.crd_Main).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // Both names have five characters, so substring(0, 5) is the first row's name.
        assertEquals(new File(folder, names.substring(0, 5)).getPath(), view.getData().getPath());
    }

    @Test
    public void shareSendsTheFileWithTheStoreLink() throws Exception {
        open();
        rows(2);
        list.getChildAt(1).findViewById(R.id.share).performClick();
        // The started intent is a chooser; the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("Video Downloader\n" + AppStoreLinks.playStoreUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        String name = ((TextView) list.getChildAt(1).findViewById(R.id.itemTitle)).getText().toString();
        assertEquals(Uri.fromFile(new File(folder, name)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenRemovesOnlyOnDelete() throws Exception {
        open();
        rows(2);
        String kept = ((TextView) list.getChildAt(1).findViewById(R.id.itemTitle)).getText().toString();
        String gone = ((TextView) list.getChildAt(0).findViewById(R.id.itemTitle)).getText().toString();

        // The first delete is cancelled, so the file and both rows must remain.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this Video?", shadowOf(ask).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(folder, gone).exists());
        assertEquals(2, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, gone).exists());
        // After the confirmed delete, the reload shows only the other file.
        assertEquals(kept, rows(1));

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last file leaves none, which the screen reports with a toast.
        assertEquals("No Video Found...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshFindsANewFile() throws Exception {
        open();
        rows(2);
        // The new file exists on disk only and shows up once refresh rescans the folder.
        new File(folder, "e.mp4").createNewFile();
        screen.findViewById(R.id.refreshButton).performClick();
        assertEquals(3, rows(3).split(" ").length);
    }

    @Test
    public void emptyFolderShowsTheNoVideoImageAndBackCloses() throws Exception {
        // All four files are removed, so the load finds nothing.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        screen = Robolectric.buildActivity(DownloadListFragment.class).setup().get();
        // The loading panel turning GONE marks the load's end.
        waitFor(() -> screen.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());

        screen.findViewById(R.id.ivBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
