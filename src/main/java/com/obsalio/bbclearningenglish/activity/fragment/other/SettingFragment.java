/*
 * Builds its controls from the current settings and only then attaches listeners. Four switches
 * share this fragment as their listener and are told apart by view id. A radio group saves the
 * index of the checked child as the font size. A spinner lists the config's dictionaries and
 * stores the one chosen. The backup-link switch also updates Song's static flag.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.model.Dictionary;
import com.obsalio.bbclearningenglish.model.Song;

/**
 * Edits the stored preferences: touch-translate, notifications, headset play and pause, backup
 * links, transcript font size and the word lookup dictionary. Each change is saved at once.
 */
public class SettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    /**
     * Dictionaries from the app config, in the same order as the spinner's names.
     */
    private Dictionary[] dicts;
    /**
     * The spinner reports its first selection on layout, so the position already shown is skipped.
     */
    private int selectedDict;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Each switch's initial value comes straight from settings, and its view id picks the
        // setter in onCheckedChanged.
        initSwitch(rootView, R.id.switch_touch_translate, settings.isTouchTranslate());
        initSwitch(rootView, R.id.switch_notify, settings.isNotify());
        initSwitch(rootView, R.id.switch_headset, settings.isHeadSetAuto());
        initSwitch(rootView, R.id.switch_backup_link, settings.isBanBbc());

        // The child index is the font size index LyricAdapter and SongInfoFragment read.
        RadioGroup radioFontSize = (RadioGroup) rootView.findViewById(R.id.radio_font_size);
        ((RadioButton) radioFontSize.getChildAt(settings.getFontSize())).setChecked(true);
        // The line above needs the stored size to be a valid child index, since getChildAt returns
        // null otherwise. The listener is attached only after that initial check, so setup does
        // not save the size again.
        radioFontSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is turned back into a position to match how getChildAt read it.
                // For example, checking the third button saves 2.
                settings.setFontSize(group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        dicts = settings.getAppConfig().getListDictionary();
        // The current choice is matched by url, not by name or by object identity.
        String currentUrl = settings.getDictTranslate().url;
        String[] names = new String[dicts.length];
        // Falls back to the first entry when no url matches. If several entries share the url, the
        // last match wins.
        selectedDict = 0;
        for (int i = 0; i < dicts.length; i++) {
            names[i] = dicts[i].name;
            // dicts[i].url must be non-null here. currentUrl may be null, in which case it never
            // matches.
            if (dicts[i].url.equals(currentUrl)) {
                selectedDict = i;
            }
        }
        Spinner spinnerDict = (Spinner) rootView.findViewById(R.id.spinner_dict);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDict.setAdapter(adapter);
        // The selection is set before the listener is attached. The spinner still reports this
        // position once it is laid out, and the check below ignores that report.
        spinnerDict.setSelection(selectedDict);
        spinnerDict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: if the stored dictionary is at index 2, selectedDict is 2 and the
                // layout callback with position 2 saves nothing. Choosing index 0 later saves
                // dicts[0] and sets selectedDict to 0.
                if (position != selectedDict) {
                    selectedDict = position;
                    settings.setDictTranslate(dicts[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initSwitch(View rootView, int id, boolean checked) {
        CompoundButton button = (CompoundButton) rootView.findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        activity.setupDrawerToggle(toolbar);
        toolbar.setTitle(ProgramCatalog.getProgramTitle(9994));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Ids without a case are ignored, so a new switch needs both an initSwitch call and a case
        // here.
        switch (button.getId()) {
            case R.id.switch_touch_translate:
                settings.setTouchTranslate(checked);
                break;
            case R.id.switch_notify:
                settings.setNotify(checked);
                break;
            case R.id.switch_headset:
                settings.setHeadSetAuto(checked);
                break;
            case R.id.switch_backup_link:
                settings.setBanBbc(checked);
                // Song keeps its own copy, read by every link getter, so it is updated too.
                Song.setIsBanBBC(checked);
                break;
            default:
                break;
        }
    }
}
