/*
 * Shows the account and settings menu. initView finds the title and each row of fragment_my and
 * makes this fragment the click listener for every row. onClick then switches on the clicked
 * view's id. Row clicks start UserInfoActivity, PswActivity, BleListActivity, AppIntroduceActivity
 * or AgreementActivity, and the language row opens a picker dialog instead. The row fields are set
 * again on each onCreateView, so they always point at the current view hierarchy.
 */
package com.vellenia.imcvt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.activies.AgreementActivity;
import com.vellenia.imcvt.activies.AppIntroduceActivity;
import com.vellenia.imcvt.activies.BleListActivity;
import com.vellenia.imcvt.activies.PswActivity;
import com.vellenia.imcvt.activies.UserInfoActivity;
import com.vellenia.imcvt.adapter.LanuageSelectListAdapter;
import com.vellenia.imcvt.lanuage.LanguageUtil;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

public class MyFragment extends Fragment implements View.OnClickListener{

    /**
     * Clickable rows of the menu; initView gives each of them this fragment as its click listener.
     */
    private RelativeLayout personInfoView ,changePswView ,appIntroView ,deviceListView,
        commonProblemView,aboutUsView,yinsiView;
    private TextView titleName;
    private RelativeLayout lanageView;
    public MyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run on the newly inflated view before onCreateView returns it, because onClick depends
     * on the listeners set here.
     */
    private void initView(View view){

        titleName = (TextView) view.findViewById(R.id.titleName);
        titleName.setText(getString(R.string.my));

        personInfoView = (RelativeLayout) view.findViewById(R.id.personInfoView);
        personInfoView.setOnClickListener(this);

        changePswView = (RelativeLayout) view.findViewById(R.id.changePswView);
        changePswView.setOnClickListener(this);

        appIntroView = (RelativeLayout) view.findViewById(R.id.appIntroView);
        appIntroView.setOnClickListener(this);

        deviceListView = (RelativeLayout) view.findViewById(R.id.deviceListView);
        deviceListView.setOnClickListener(this);

        commonProblemView = (RelativeLayout) view.findViewById(R.id.commonProblemView);
        commonProblemView.setOnClickListener(this);

        aboutUsView = (RelativeLayout) view.findViewById(R.id.aboutUsView);
        aboutUsView.setOnClickListener(this);

        yinsiView = (RelativeLayout) view.findViewById(R.id.yinsiView);
        yinsiView.setOnClickListener(this);

        lanageView = (RelativeLayout) view.findViewById(R.id.lanageView);
        lanageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // The ids compared here are the ones bound in initView; a clicked row whose id has no case
        // passes through the switch and nothing happens.
        switch (v.getId()){

            case R.id.personInfoView:
                intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                // Only UserInfoActivity receives an extra, the integer "flag" set to 1; the other
                // screens are started with a plain explicit intent.
                intent.putExtra("flag",1);
                startActivity(intent);
                break;

            case R.id.changePswView:
                intent = new Intent();
                intent.setClass(getActivity(), PswActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.deviceListView:
               intent = new Intent();
                intent.setClass(getActivity(), BleListActivity.class);
                startActivity(intent);
                break;

            case R.id.appIntroView:
                intent = new Intent();
                intent.setClass(getActivity(), AppIntroduceActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.yinsiView:
                intent = new Intent();
                intent.setClass(getActivity(), AgreementActivity.class);
                startActivity(intent);
                break;

            case R.id.lanageView:
                selectLanguage();
                break;

        }

    }

    /**
     * Lists the languages with the saved one marked; a choice is saved, applied and the screen
     * recreated in it.
     */
    private void selectLanguage() {
        // The language_codes and language_names arrays are read by the same position, so the row
        // tapped in the dialog picks both the name shown and the locale code applied.
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        final LanuageSelectListAdapter adapter = new LanuageSelectListAdapter(getActivity(), getResources().getStringArray(R.array.language_names));
        new AlertDialog.Builder(getActivity()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position; it is saved as an index, not as a code, so
                // the saved choice only stays correct while both arrays keep their order.
                adapter.setIndex(which);
                SharedPreferencesHelper.getInstance(getActivity()).setLanguageIndex(which);
                LanguageUtil.updateLocale(LanguageUtil.getLocale(codes[which]));
                // Runs after the locale update so the rebuilt activity and its views are inflated
                // under the new language.
                getActivity().recreate();
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
