/*
 * Carries out a confirmed delete for the row chosen in DeleteClickListener. It removes the file
 * from disk, drops that row's entry from the adapter's list, asks the media scanner to rescan the
 * path, and then tells the adapter's ItemListener.
 */
package tools.app.allvideodownloader.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;

    /**
     * @param owner Delete click Lisenter
     */
    ConfirmDeleteListener(DeleteClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        File video = new File(owner.adapter.videos.get(owner.position).getPath());
        if (video.exists()) {
            video.delete();
        }
        owner.adapter.videos.remove(owner.position);

        // The scan request on the now missing path lets the media index drop the file.
        owner.adapter.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(String.valueOf(video)))));
        owner.adapter.listener.onItemDeleted(owner.position);
        if (owner.adapter.videos.size() == 0)
            Toast.makeText(owner.adapter.getContext(), "No Video Found...", Toast.LENGTH_LONG).show();

    }
}
