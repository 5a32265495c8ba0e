/*
 * Shows a cancelable list of share options built from the adapter's three ShareType values.
 * BLUETOOTH is declared but is not in that list. A tap maps the row position back to its ShareType
 * and hands it to the target fragment, which must implement ShareDialogSelectionListener. The date
 * read from DATE_ARG, empty when absent, appears only in the schedule row's label.
 */
package pl.welrerex.calendar.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseDialogFragment;

public class ShareDialogFragment extends BaseDialogFragment {

    public static final String DATE_ARG = "share_dialog_fragment_date_arg";

    public interface ShareDialogSelectionListener {
        void onShareDialogSelection(ShareType type);
    }

    public enum ShareType {
        SMS,
        SCREEN,
        BLUETOOTH,
        SCHEDULE
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The date string defaults to empty when the argument is missing, and only feeds the
        // SCHEDULE label.
        final OptionsAdapter adapter = new OptionsAdapter(getArguments().getString(DATE_ARG, ""));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.share_work_schedule);
        builder.setIcon(android.R.drawable.ic_menu_share);
        // which is the row position, turned into a type through the same array the labels come
        // from.
        builder.setAdapter(adapter, (dialog, which) -> ((ShareDialogSelectionListener) getTargetFragment())
                .onShareDialogSelection(adapter.getTypeForPosition(which)));

        return builder.create();
    }

    private class OptionsAdapter extends BaseAdapter {

        /**
         * Array order fixes the row positions; labels and selection both index this array, so they
         * stay aligned.
         */
        private final ShareType[] shareTypes = new ShareType[]{
                ShareType.SMS,
                ShareType.SCREEN,
                ShareType.SCHEDULE
        };

        private String date;

        public OptionsAdapter(String date) {
            this.date = date;
        }

        @Override
        public int getCount() {
            return shareTypes.length;
        }

        @Override
        public Object getItem(int position) {
            // Selection never uses getItem; the click handler goes through getTypeForPosition
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new simple_list_item_1 row on every call and sets its text from the
            // position.
            final View result = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_1, null);
            final TextView textView = (TextView) result.findViewById(android.R.id.text1);
            textView.setText(getTextForPosition(position));

            return result;
        }

        private String getTextForPosition(final int position) {
            final ShareType type = shareTypes[position];
            switch (type) {
                case SMS:
                    return getString(R.string.share_txt);

                case SCREEN:
                    return getString(R.string.share_photo);

                case SCHEDULE:
                    // Fills the date argument into the send_schedule_with_date string.
                    return getString(R.string.send_schedule_with_date, date);
            }

            // Reached only for a type without a case, such as BLUETOOTH if it were put in the
            // array.
            return getString(R.string.error);
        }

        public ShareType getTypeForPosition(int position) {
            return shareTypes[position];
        }
    }
}
