/*
 * Dialog button listener that dismisses the dialog it was clicked in, whatever button was pressed,
 * and keeps the fragment given at construction.
 */
package sb.core.view;

import android.content.DialogInterface;

class BaseCoreFragmentClosure2 implements DialogInterface.OnClickListener {
    
    final BaseCoreFragment fragment;
    
    BaseCoreFragmentClosure2(BaseCoreFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
