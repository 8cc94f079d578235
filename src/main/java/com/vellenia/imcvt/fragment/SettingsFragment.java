/*
 * Shows the controller settings screen, fills each row and radio button from values kept by
 * SharedPreferencesHelper, and writes the user's changes back there. Most changes are also pushed
 * to the controller. Each such handler asks the hosting MainActivity for the current
 * SjtyBleFunction and shows a not-connected toast and stops if that is null or
 * SjtyApplication.bleStatus is false. Otherwise it stores the value, patches the matching field of
 * getSendData() where needed, and calls sendData. The lunjing, cijishu and xiansu values are
 * picked from CycleWheelView dialogs whose label lists are rebuilt on each opening, and the
 * selected index is turned back into a stored string and an encoded frame field on confirm. The
 * unit and screen groups only store their choice and send nothing.
 */
package com.vellenia.imcvt.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.SjtyApplication;
import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.ble.demo.SjtyBleFunction;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;
import com.vellenia.imcvt.utils.StringHexUtils;
import com.vellenia.imcvt.view.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by MainActivity: every send path casts getActivity() to it to reach the current
 * device, so any other host throws ClassCastException on the first change.
 */
public class SettingsFragment extends Fragment implements OnClickListener {
    private TextView titleName;
    private Button backBt;

    /**
     * Unit group; it stores "00" when kimometreBt is checked and "01" for mileBt, and sends
     * nothing.
     */
    private RadioGroup radioGroup;
    private RadioGroup xunhangRadioGroup;
    //锁助力
    private RadioGroup onlockRadioGroup;
    private RadioGroup rg_ctlSwtich;
    private RadioGroup rg_light;
    private RadioGroup rg_zeroSwtich;
    private RadioGroup screenRadio;
    //轮径
    private int lunjingValue = 0;
    /**
     * Labels for the lunjing wheel, rebuilt on every opening of its dialog; lunjingValue holds the
     * selected index into this list and is not reset between openings.
     */
    List<String> lunjingData = new ArrayList<>();
    private CycleWheelView lunjingWheel;
    private RelativeLayout lunjingView;
    private RelativeLayout lunjingWheelView;
    private TextView lunjingText;

    //磁棍数
    private int cijishuValue = 0;
    /**
     * Labels "2" to "70" in steps of 2 for the cijishu wheel; cijishuValue holds the selected
     * index and keeps it across openings.
     */
    List<String> cijishuData = new ArrayList<>();
    private CycleWheelView cijishuWheel;
    private RelativeLayout cijishuView;
    private RelativeLayout cijishuWheelView;
    private TextView cijishuText;

    //限速
    private int xianshuValue = 0;
    /**
     * Labels "40" to "100" in steps of 10 for the xiansu wheel; xianshuValue holds the selected
     * index and keeps it across openings.
     */
    List<String> xianshuData = new ArrayList<>();
    private CycleWheelView xianshuWheel;
    private RelativeLayout xiansuView;
    private RelativeLayout xianshuWheelView;
    private TextView xiansuText;

    /**
     * Reassigned from MainActivity.getCurrentDevice() at the start of every send path, and read
     * only after that reassignment.
     */
    private SjtyBleFunction sjtyBleFunction;
    //骑行模式

    private RelativeLayout drivingModeView;
    private TextView drivingText;
    /**
     * Pending choice in the driving mode dialog, 0, 1 or 2; it is stored and sent only when that
     * dialog is confirmed.
     */
    private int drivingMode = 0;

    //控制板设置
    private RelativeLayout controller_set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        initView(view);
        // initRadio must run before initRadioGroup: the buttons are checked from stored values
        // while no listener is attached yet, so restoring the screen neither writes preferences,
        // nor sends a frame, nor shows the not-connected toast.
        initRadio(view);
        initRadioGroup(view);
        return view;
    }

    /**
     * Binds each row and its value text to the stored settings and routes row clicks to onClick.
     * Stored values are shown as strings, except cijishu, which goes through Integer.parseInt
     * first, so a non-numeric stored value throws NumberFormatException here.
     */
    private void initView(View view) {
        titleName = (TextView) view.findViewById(R.id.titleName);
        titleName.setText(getString(R.string.canshushezhi));
        backBt = (Button) view.findViewById(R.id.back);
        backBt.setOnClickListener(this);
        //骑行模式
        drivingModeView = (RelativeLayout) view.findViewById(R.id.drivingModeView);
        drivingText = (TextView) view.findViewById(R.id.drivingText);
        // 0 shows zuliqudong, 1 shows diandong, and every other value falls through to
        // zuli_dian_qudong; the confirm handler in setDringMode uses the same mapping.
        int mod = SharedPreferencesHelper.getInstance(getActivity()).getDrivingMode();
        if (mod == 0) {
            drivingText.setText(getString(R.string.zuliqudong));
        } else if (mod == 1) {
            drivingText.setText(getString(R.string.diandong));
        } else {
            drivingText.setText(getString(R.string.zuli_dian_qudong));
        }
        drivingModeView.setOnClickListener(this);

        lunjingView = (RelativeLayout) view.findViewById(R.id.lunjingView);
        lunjingView.setOnClickListener(this);

        cijishuView = (RelativeLayout) view.findViewById(R.id.cijishuView);
        cijishuView.setOnClickListener(this);

        xiansuView = (RelativeLayout) view.findViewById(R.id.xiansuView);
        xiansuView.setOnClickListener(this);
//控制板设置
        controller_set = (RelativeLayout) view.findViewById(R.id.controller_set);
        controller_set.setOnClickListener(this);

        // These wheel containers belong to the fragment layout and are only hidden, on a confirmed
        // send; the dialogs inflate their own wheels.
        lunjingWheelView = (RelativeLayout) view.findViewById(R.id.lunjingWheelView);
        cijishuWheelView = (RelativeLayout) view.findViewById(R.id.cijishuWheelView);
        xianshuWheelView = (RelativeLayout) view.findViewById(R.id.xiansuWheelView);
        //轮径
        lunjingText = (TextView) view.findViewById(R.id.lunjingText);
        // Shown exactly as stored, for example "26.0" after a confirm, since the confirm stores
        // the label string itself.
        String lunjin = SharedPreferencesHelper.getInstance(getActivity()).getLunjin();
        lunjingText.setText(lunjin);
        //磁棍数
        cijishuText = (TextView) view.findViewById(R.id.cijishuText);
        int cjshu = Integer.parseInt(SharedPreferencesHelper.getInstance(getActivity()).getCjishu());
        cijishuText.setText(cjshu + "");
        //限速
        xiansuText = (TextView) view.findViewById(R.id.xiansuText);
        String xiansu = SharedPreferencesHelper.getInstance(getActivity()).getXiansu();
        xiansuText.setText(xiansu);
    }


    /**
     * Restores the checked state of each radio group from stored settings. Lock assist shows as on
     * only when the stored driveModel equals "03", the value its own listener writes.
     */
    private void initRadio(View view) {
        String unit = SharedPreferencesHelper.getInstance(getActivity()).getUnit();
        boolean isXunhang = SharedPreferencesHelper.getInstance(getActivity()).getControllerQieHuanXunHangZhuangtai();
        boolean ctlSwitch = SharedPreferencesHelper.getInstance(getActivity()).getControllerSwitch();
        boolean zeroSwtich = SharedPreferencesHelper.getInstance(getActivity()).getControllerZero();
        boolean lightSet = SharedPreferencesHelper.getInstance(getActivity()).getControllerLigth();
        boolean lock = SharedPreferencesHelper.getInstance(getActivity()).getDriveModel().equals("03");
        int screenOn = SharedPreferencesHelper.getInstance(getActivity()).getScreenOn();
        // Only "01" changes the unit group; any other stored unit leaves whatever button the
        // layout checks by default.
        if (unit.equals("01")) {
            ((RadioButton) view.findViewById(R.id.mileBt)).setChecked(true);
        }

        ((RadioButton) view.findViewById(R.id.xunhangBt)).setChecked(isXunhang);
        ((RadioButton) view.findViewById(R.id.rb_ctlSwtich_on)).setChecked(ctlSwitch);
        // The zero switch checks one of its two buttons explicitly, while the cruise, controller
        // switch, light and lock toggles only call setChecked on their "on" button with the stored
        // flag.
        if (zeroSwtich) {
            ((RadioButton) view.findViewById(R.id.rb_zero_swtich_on)).setChecked(true);
        } else {
            ((RadioButton) view.findViewById(R.id.rb_zero_swtich_off)).setChecked(true);
        }
        ((RadioButton) view.findViewById(R.id.rb_light_on)).setChecked(lightSet);
        ((RadioButton) view.findViewById(R.id.onlockBt)).setChecked(lock);
        // Only 1 checks screen_on; 0 or any other value leaves the layout default.
        if (screenOn == 1) {
            ((RadioButton) view.findViewById(R.id.screen_on)).setChecked(true);
        }
    }

    /**
     * Attaches a change listener to each radio group. The five controller groups share one
     * sequence: fetch the device, bail out with a toast when it is null or bleStatus is false,
     * store the new flag, then call sendData. Apart from lock assist they write nothing to
     * getSendData() themselves.
     */
    private void initRadioGroup(View view) {
        radioGroup = (RadioGroup) view.findViewById(R.id.unitRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Stores the unit code only, with no connection check and no send, so it also
                // works while disconnected.
                if (checkedId == R.id.kimometreBt) {
                    SharedPreferencesHelper.getInstance(getActivity()).setUnit("00");
                } else if (checkedId == R.id.mileBt) {
                    SharedPreferencesHelper.getInstance(getActivity()).setUnit("01");
                }
            }
        });

        xunhangRadioGroup = (RadioGroup) view.findViewById(R.id.xunhangRadioGroup);
        xunhangRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Fetched on every change, so the handler uses whichever device MainActivity
                // reports as current at that moment.
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                // Returns before storing, so while disconnected the button shows the new choice
                // but the stored flag keeps its old value until initRadio runs again.
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }
                // Any other checkedId, such as -1 after the group is cleared, stores nothing but
                // still reaches sendData below.
                if (checkedId == R.id.xunhangBt) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerQieHuanXunHangZhuangtai(true);
                } else if (checkedId == R.id.noxunhangBt) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerQieHuanXunHangZhuangtai(false);
                }
                //发送数据
                sjtyBleFunction.sendData(getActivity());
            }
        });
        onlockRadioGroup = (RadioGroup) view.findViewById(R.id.onlockRadioGroup);
        onlockRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }
                // Lock assist reuses the driveModel field. "03" turns it on and "00" turns it off.
                // While it is on, the frame carries 03; off, it carries the stored driving mode.
                if (checkedId == R.id.onlockBt) {
                    SharedPreferencesHelper.getInstance(getActivity()).setDriveModel("03");
                    // Both the stored value and the live frame field are written, so the next
                    // sendData carries it at once and initRadio shows the same state on the next
                    // rebuild.
                    sjtyBleFunction.getSendData().driveModel = "03";
                } else if (checkedId == R.id.nolockBt) {
                    SharedPreferencesHelper.getInstance(getActivity()).setDriveModel("00");
                    sjtyBleFunction.getSendData().driveModel = "00";
                }
                //发送数据
                sjtyBleFunction.sendData(getActivity());
            }
        });


        rg_ctlSwtich = (RadioGroup) view.findViewById(R.id.rg_ctlSwtich);
        rg_ctlSwtich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }

                // rb_ctlSwtich_off stores false and rb_ctlSwtich_on stores true; the flag is
                // persisted before sendData is called.
                if (checkedId == R.id.rb_ctlSwtich_off) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerSwitch(false);
                } else if (checkedId == R.id.rb_ctlSwtich_on) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerSwitch(true);
                }
                //发送数据
                sjtyBleFunction.sendData(getActivity());

            }
        });

        rg_zeroSwtich = (RadioGroup) view.findViewById(R.id.rg_zeroSwtich);
        rg_zeroSwtich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }

                if (checkedId == R.id.rb_zero_swtich_off) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerZero(false);
                } else if (checkedId == R.id.rb_zero_swtich_on) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerZero(true);
                }
                //发送数据
                sjtyBleFunction.sendData(getActivity());
            }
        });
        // Same connection check, store and send sequence as the other controller toggles, applied
        // to the light flag.
        rg_light = (RadioGroup) view.findViewById(R.id.rg_light);
        rg_light.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }

                if (checkedId == R.id.rb_light_off) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerLigth(false);
                } else if (checkedId == R.id.rb_light_on) {
                    SharedPreferencesHelper.getInstance(getActivity()).setControllerLigth(true);
                }
                //发送数据
                sjtyBleFunction.sendData(getActivity());
            }
        });

        screenRadio = (RadioGroup) view.findViewById(R.id.screenRadio);
        screenRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Stores 0 or 1 only, with no connection check or send; initRadio treats 1 as on.
                if (checkedId == R.id.screen_off) {
                    SharedPreferencesHelper.getInstance(getActivity()).setScreenOn(0);
                } else if (checkedId == R.id.screen_on) {
                    SharedPreferencesHelper.getInstance(getActivity()).setScreenOn(1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Sends each of the four editable rows to its dialog; every dialog reads the stored value
        // afresh, so reopening after a cancel starts from what was last confirmed.
        switch (v.getId()) {
            case R.id.lunjingView:
                setLunjingDialog();
                break;
            case R.id.cijishuView:
                setCijishuDialog();
                break;
            case R.id.xiansuView:
                setXianshuDialog();
                break;
            case R.id.drivingModeView:
                setDringMode();
                break;
        }
    }

    /**
     *  设置轮径
     * */
    private void setLunjingDialog() {
        // Builds the lunjing picker. Labels run from "15.0" to "30.0" in 31 steps of 0.5, built
        // from a double so each label carries a decimal point.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.lunjing_dialog, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialog_view);

        double lunjing = 0.0;
        lunjingData.clear();
        for (int i = 1; i <= 31; i++) {
            lunjingData.add("" + (15.0 + lunjing));
            lunjing += 0.5;
        }

        // Maps the stored value back to an index: 26.0 gives (26.0 - 15) * 2 = 22, the label
        // "26.0". A value between half steps, such as 26.3, truncates to the step below; one
        // outside 15 to 30 gives an index outside 0 to 30; a non-numeric value throws
        // NumberFormatException.
        double lunjingLocation = Double.parseDouble(SharedPreferencesHelper.getInstance(getActivity()).getLunjin());
        //15,15.5,16.0...
        int location = (int) ((lunjingLocation - 15) * 2);

        lunjingWheel = (CycleWheelView) dialogView.findViewById(R.id.lunjingWheel);
        lunjingWheel.setLabels(lunjingData);
        lunjingWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        lunjingWheel.setCycleEnable(true);
        lunjingWheel.setSelection(location);// 初始化时显示的数据
        try {
            // setWheelSize can throw the checked CycleWheelViewException; it is only printed, and
            // the wheel keeps the settings applied after it.
            lunjingWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        lunjingWheel.setAlphaGradual(0.6f);
        lunjingWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        lunjingWheel.setSolid(Color.WHITE, Color.WHITE);
        lunjingWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        // Confirm uses the index last reported here; the wheel reports the label
                        // it opens on once shown, and each label it is then moved to.
                        lunjingValue = position;
                    }
                });

        Button cancelBt = (Button) dialogView.findViewById(R.id.cancelBt);
        Button sureBt = (Button) dialogView.findViewById(R.id.sureBt);
        // Each opening creates a new Dialog in the loading_dialog style around the inflated
        // dialog_view layout; cancel only dismisses it and changes nothing.
        final Dialog dialog = new Dialog(getActivity(), R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the connection check, so while disconnected the choice
                // is dropped and both the row text and the stored value stay as they were.
                dialog.dismiss();
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }
                lunjingWheelView.setVisibility(View.GONE);
                lunjingText.setText(lunjingData.get(lunjingValue));

                // The label string itself is stored, which the next opening parses back with
                // Double.parseDouble.
                SharedPreferencesHelper.getInstance(getActivity()).setLunjin(lunjingData.get(lunjingValue));

                // The frame gets tenths: the label "27.5" becomes 27.5f * 10 = 275, which is
                // passed to ten2SixteenOfTwoByte and written to lunjing before sendData; half
                // steps are exact in float, so no rounding is lost.
                int lunjingLocation = (int) (Float.valueOf(lunjingData.get(lunjingValue)) * 10);
                sjtyBleFunction.getSendData().lunjing = StringHexUtils.ten2SixteenOfTwoByte(lunjingLocation);
                //发送数据
                sjtyBleFunction.sendData(getActivity());
            }
        });
        dialog.show();
    }

    /**
     *  设置磁棍数
     *
     * */
    private void setCijishuDialog() {
        // Builds the cijishu picker with 35 labels, "2" to "70", in the same dialog pattern as the
        // lunjing picker.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.cijishu_dialog, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialog_view);
        cijishuWheel = (CycleWheelView) dialogView.findViewById(R.id.cijishuWheel);
        cijishuData.clear();
        for (int i = 1; i <= 35; i++) {
            cijishuData.add("" + i * 2);
        }
        int cijishuLocation = Integer.parseInt(SharedPreferencesHelper.getInstance(getActivity()).getCjishu());
        // The index is half the stored count minus one: 12 gives 12 / 2 - 1 = 5, the label "12".
        // Integer division maps an odd value such as 13 to the same index, and a stored value
        // below 2 gives a negative index.
        int location = (cijishuLocation / 2) - 1;
        cijishuWheel.setLabels(cijishuData);
        cijishuWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        cijishuWheel.setCycleEnable(true);
        cijishuWheel.setSelection(location);// 初始化时显示的数据

        try {
            cijishuWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        cijishuWheel.setAlphaGradual(0.6f);
        cijishuWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        cijishuWheel.setSolid(Color.WHITE, Color.WHITE);
        // Tracks the selected index for confirm, as the lunjing wheel does; cijishuValue starts at
        // 0 and only this listener moves it.
        cijishuWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        cijishuValue = position;
                    }
                });

        Button cancelBt = (Button) dialogView.findViewById(R.id.cancelBt);
        Button sureBt = (Button) dialogView.findViewById(R.id.sureBt);
        final Dialog dialog = new Dialog(getActivity(), R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }
                cijishuWheelView.setVisibility(View.GONE);
                cijishuText.setText(cijishuData.get(cijishuValue));

                // The chosen label is parsed back to an int, stored as its decimal string, and
                // written to testSpeedCount through ten2SixteenOfOneByte; values from this list
                // stay within 2 to 70.
                int cijishu = Integer.parseInt(cijishuData.get(cijishuValue));
                SharedPreferencesHelper.getInstance(getActivity()).setCjishu(cijishu + "");
                sjtyBleFunction.getSendData().testSpeedCount = StringHexUtils.ten2SixteenOfOneByte(cijishu);
                //发送数据
                sjtyBleFunction.sendData(getActivity());
            }
        });
        dialog.show();
    }

    /**
     *  设置限速
     *
     * */
    private void setXianshuDialog() {
        // Builds the xiansu picker from seven labels, "40" to "100" in steps of 10, in the same
        // dialog pattern as the other two pickers.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.xiansu_dialog, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialog_view);
        xianshuWheel = (CycleWheelView) dialogView.findViewById(R.id.cijishuWheel);
        xianshuData.clear();
        for (int i = 4; i <= 10; i++) {
            xianshuData.add("" + i * 10);
        }
        int xiansu = Integer.parseInt(SharedPreferencesHelper.getInstance(getActivity()).getXiansu());
        // Stored 70 gives (70 - 40) / 10 = 3, the label "70"; values between steps truncate toward
        // zero, so 75 also gives 3, and values below 40 give a negative or zero index.
        int location = (xiansu - 40) / 10;
        xianshuWheel.setLabels(xianshuData);
        xianshuWheel.setLabelSelectColor(Color.parseColor("#4EA4F6"));
        //设置是否可以循环滑动
        xianshuWheel.setCycleEnable(true);
        xianshuWheel.setSelection(location);// 初始化时显示的数据
        try {
            xianshuWheel.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        xianshuWheel.setAlphaGradual(0.6f);
        xianshuWheel.setDivider(Color.parseColor("#4EA4F6"), 1);
        xianshuWheel.setSolid(Color.WHITE, Color.WHITE);
        xianshuWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        xianshuValue = position;
                    }
                });

        Button cancelBt = (Button) dialogView.findViewById(R.id.cancelBt);
        Button sureBt = (Button) dialogView.findViewById(R.id.sureBt);
        final Dialog dialog = new Dialog(getActivity(), R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }
                xianshuWheelView.setVisibility(View.GONE);
                // The label is parsed back to an int, shown and stored as its decimal string, and
                // written to xianSuZhi through ten2SixteenOfTwoByte; choosing "80" passes 80.
                int xiansu = Integer.parseInt(xianshuData.get(xianshuValue));
                xiansuText.setText(xiansu + "");
                SharedPreferencesHelper.getInstance(getActivity()).setXiansu(xiansu + "");
                sjtyBleFunction.getSendData().xianSuZhi = StringHexUtils.ten2SixteenOfTwoByte(xiansu);
                //发送数据
                sjtyBleFunction.sendData(getActivity());

            }
        });
        dialog.show();
    }

    /**
     *  骑行模式
     *
     * */
    private void setDringMode() {
        // Builds a three-choice dialog whose flag images mark the pending drivingMode; each row
        // click sets the mode and shows only its own flag, and nothing is stored or sent until
        // confirm.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.driving_mode_dialog, null);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialog_view);

        final ImageView zuliFlag = (ImageView) dialogView.findViewById(R.id.zuliFlag);
        final ImageView dianFlag = (ImageView) dialogView.findViewById(R.id.dianFlag);
        final ImageView zuliDianFlag = (ImageView) dialogView.findViewById(R.id.zuliDianFlag);
        RelativeLayout zuliView = (RelativeLayout) dialogView.findViewById(R.id.zuliView);
        RelativeLayout dianView = (RelativeLayout) dialogView.findViewById(R.id.dianView);
        RelativeLayout zuliDianView = (RelativeLayout) dialogView.findViewById(R.id.zuliDianView);

        int mod = SharedPreferencesHelper.getInstance(getActivity()).getDrivingMode();
        // start from the stored mode so confirming without a new choice keeps it
        drivingMode = mod;
        // Only the flag for the stored mode is made visible here; any mode other than 0 or 1 marks
        // the third row, as in initView.
        if (mod == 0) {
            zuliFlag.setVisibility(View.VISIBLE);
        } else if (mod == 1) {
            dianFlag.setVisibility(View.VISIBLE);
        } else {
            zuliDianFlag.setVisibility(View.VISIBLE);
        }

        zuliView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drivingMode = 0;
                zuliFlag.setVisibility(View.VISIBLE);
                dianFlag.setVisibility(View.GONE);
                zuliDianFlag.setVisibility(View.GONE);
            }
        });

        dianView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drivingMode = 1;
                zuliFlag.setVisibility(View.GONE);
                dianFlag.setVisibility(View.VISIBLE);
                zuliDianFlag.setVisibility(View.GONE);
            }
        });

        zuliDianView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drivingMode = 2;
                zuliFlag.setVisibility(View.GONE);
                dianFlag.setVisibility(View.GONE);
                zuliDianFlag.setVisibility(View.VISIBLE);
            }
        });

        Button cancelBt = (Button) dialogView.findViewById(R.id.cancelBt);
        Button sureBt = (Button) dialogView.findViewById(R.id.sureBt);
        final Dialog dialog = new Dialog(getActivity(), R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first; while disconnected the pending choice is discarded and
                // drivingText keeps showing the stored mode.
                dialog.dismiss();
                sjtyBleFunction = ((MainActivity) getActivity()).getCurrentDevice();
                if (sjtyBleFunction == null || !SjtyApplication.bleStatus) {
                    Toast.makeText(getActivity(), getString(R.string.ble_is_unconnect), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the driving mode preference is written here; the stored driveModel that
                // lock assist reads is left alone. The frame's driveModel is then set to "0" plus
                // the mode, so 0, 1 and 2 go out as "00", "01" and "02", and "03" stays reserved
                // for lock assist.
                SharedPreferencesHelper.getInstance(getActivity()).setDrivingMode(drivingMode);
                if (drivingMode == 0) {
                    drivingText.setText(getString(R.string.zuliqudong));
                } else if (drivingMode == 1) {
                    drivingText.setText(getString(R.string.diandong));
                } else {
                    drivingText.setText(getString(R.string.zuli_dian_qudong));
                }
                //发送数据
                sjtyBleFunction.getSendData().driveModel = "0" + drivingMode;
                sjtyBleFunction.sendData(getActivity());

            }
        });
        dialog.show();
    }

}
