/*
 * Handles a row's delete button by asking for confirmation in an AlertDialog; DELETE hands this
 * listener to ConfirmDeleteListener, which reads its adapter and position, and CANCEL only closes
 * the dialog.
 */
package tools.app.allvideodownloader.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener  {
    final VideoAdapter adapter;
    /**
     * Row index captured when getView built the row, used as the index into adapter.videos once
     * the delete is confirmed.
     */
    final int position;

    /**
     * @param videoAdapter  Adapter
     * @param position    Position which  Item will delete
     */
    DeleteClickListener(VideoAdapter videoAdapter, int position) {
        this.adapter = videoAdapter;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.getContext());
        alertDialog.setMessage("Do you want to delete this Video?");
        alertDialog.setPositiveButton("DELETE", new ConfirmDeleteListener(this));
        alertDialog.setNegativeButton("CANCEL",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }
}
