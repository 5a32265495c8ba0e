package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseDialogFragment;
import pl.welrerex.calendar.utils.AppVariant;
import pl.welrerex.calendar.utils.AppVariantProviderKt;

/**
 * Lists what can be counted. The tapped position goes to the target fragment, which must implement
 * OnCountDialogClickListener. The PGE list lacks the first option (the yearly norm), so the
 * listener shifts its positions by one.
 */
public class CountDialogFragment extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int options = AppVariantProviderKt.getVariant() == AppVariant.PGE_APP
                ? R.array.count_options_pge : R.array.count_options;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.count_dialog_title);
        builder.setItems(options, (dialog, which) ->
                ((OnCountDialogClickListener) getTargetFragment()).countOptionPressed(which));
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    public interface OnCountDialogClickListener {
        void countOptionPressed(int countOptionId);
    }
}
