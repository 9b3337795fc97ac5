/*
 * Builds a navigation panel embedded in a host activity and configured by an integer "from" passed
 * through newInstance. onCreateView reads that integer, inflates the layout, wires the rows to one
 * shared click listener and the switches to one shared check listener, then loads each switch from
 * SharedPreferencesManager. Clicks call navBack on the host, open HistoryActivity or
 * GenerateActivity, or finish the host. Toggling a switch writes its new state straight to the
 * preferences.
 */
package per.dg.scanqrcode.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import per.dg.scanqrcode.R;
import per.dg.scanqrcode.utils.SharedPreferencesManager;
import per.dg.scanqrcode.views.activities.FlashingActivity;
import per.dg.scanqrcode.views.activities.GenerateActivity;
import per.dg.scanqrcode.views.activities.HistoryActivity;
import per.dg.scanqrcode.views.activities.MainActivity;

public class NavigationViewFragment<T extends Activity> extends Fragment {
    /**
     * Stores from under the "from" key so onCreateView can read it back; fragment arguments are
     * kept by the framework across recreation.
     */
    public static NavigationViewFragment newInstance(int from) {

        Bundle args = new Bundle();
        args.putInt("from", from);
        NavigationViewFragment fragment = new NavigationViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public ImageView imgBack;
    public LinearLayout lineScanner,lineHistory,lineQRCode,lineBarCode,lineHome,lineSetting;
    public SwitchCompat switchCompatSound, switchCompatVibrate, switchCompatSave, switchCompatCopy;
    SharedPreferencesManager sharedPreferencesManager;
    /**
     * Copied from the arguments: 0 hides the action rows in show(), and any other value shows
     * them.
     */
    int from;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on arguments set by newInstance; a fragment built with the plain constructor has
        // none here.
        from = getArguments().getInt("from");
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getContext());
        View v = inflater.inflate(R.layout.fragment_navigation_view, container, false);
        imgBack = v.findViewById(R.id.img_back);
        imgBack.setOnClickListener(onClickListener);
        lineScanner = v.findViewById(R.id.line_scanner);
        lineScanner.setOnClickListener(onClickListener);
        lineHistory = v.findViewById(R.id.line_history);
        lineHistory.setOnClickListener(onClickListener);
        lineQRCode = v.findViewById(R.id.line_qr_generate);
        lineQRCode.setOnClickListener(onClickListener);
        lineBarCode = v.findViewById(R.id.line_bar_generate);
        lineBarCode.setOnClickListener(onClickListener);
        lineHome = v.findViewById(R.id.line_home);
        lineHome.setOnClickListener(onClickListener);
        switchCompatSound = v.findViewById(R.id.switch_sound);
        // The listener is attached before setChecked. Loading a stored value that differs from the
        // switch's current state therefore fires onCheckedChanged, which writes that same value
        // back.
        switchCompatSound.setOnCheckedChangeListener(onCheckedChangeListener);
        switchCompatSound.setChecked(sharedPreferencesManager.getSound());
        switchCompatVibrate = v.findViewById(R.id.switch_vibrate);
        switchCompatVibrate.setOnCheckedChangeListener(onCheckedChangeListener);
        switchCompatVibrate.setChecked(sharedPreferencesManager.getVibrate());
        switchCompatSave = v.findViewById(R.id.switch_save);
        switchCompatSave.setOnCheckedChangeListener(onCheckedChangeListener);
        switchCompatSave.setChecked(sharedPreferencesManager.getSave());
        switchCompatCopy = v.findViewById(R.id.switch_copy);
        switchCompatCopy.setOnCheckedChangeListener(onCheckedChangeListener);
        switchCompatCopy.setChecked(sharedPreferencesManager.getCopy());
        // Unlike the other rows, lineSetting gets no click listener.
        lineSetting = v.findViewById(R.id.line_setting);
        show();
        return v;
    }

    private void show() {
        // With from 0 the scanner, history and generate rows are GONE; with from 1 they are
        // VISIBLE.
        lineScanner.setVisibility(from ==0 ? View.GONE :View.VISIBLE);
        lineHistory.setVisibility(from ==0 ? View.GONE :View.VISIBLE);
        lineQRCode.setVisibility(from == 0 ? View.GONE :View.VISIBLE);
        lineBarCode.setVisibility(from ==0? View.GONE : View.VISIBLE);
        lineSetting.setVisibility(from ==0?View.GONE:View.VISIBLE);
        // Overrides the line above, so the setting row is hidden whatever from is.
        lineSetting.setVisibility(View.GONE);
    }


    /**
     * A field initializer, so it exists before onCreateView attaches it to each row.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.line_scanner:
                // The scanner row and the back arrow share this branch. Any host that is not a
                // MainActivity is cast to FlashingActivity, so the fragment must sit in one of
                // those two.
                case R.id.img_back:
                    if (getContext() instanceof MainActivity)
                        ((MainActivity) getContext()).navBack();
                    else ((FlashingActivity) getContext()).navBack();
                    break;
                case R.id.line_history:
                    startActivity(HistoryActivity.class);
                    break;
                case R.id.line_qr_generate:

                    Intent intent = new Intent(getContext(), GenerateActivity.class);
                    // The extra is a String: "0" for a QR code, "1" for a bar code. Reading it
                    // needs getStringExtra, not getIntExtra.
                    intent.putExtra("from", "0");
                    startActivity(intent);
                    break;
                case R.id.line_bar_generate:

                    Intent intent1 = new Intent(getContext(), GenerateActivity.class);
                    intent1.putExtra("from", "1");
                    startActivity(intent1);
                    break;
                case R.id.line_home:
                    ((Activity)getContext()).finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Each switch id maps to its own preference setter; any other id is ignored.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.switch_save:
                    sharedPreferencesManager.putSave(isChecked);
                    break;
                case R.id.switch_copy:
                    sharedPreferencesManager.putCopy(isChecked);
                    break;
                case R.id.switch_sound:
                    sharedPreferencesManager.putSound(isChecked);
                    break;
                case R.id.switch_vibrate:
                    sharedPreferencesManager.putVibrate(isChecked);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Lets the history row launch by class alone by wrapping it in an Intent for
     * Fragment.startActivity. Its T is its own type parameter, separate from the class's T.
     */
    private <T extends Activity> void startActivity(Class<T> tClass) {
        Intent intent = new Intent(getContext(), tClass);
        startActivity(intent);
    }

}
