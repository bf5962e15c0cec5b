/*
 * Wraps an existing query-panel view for filtering delegated items by date range, agent and forms,
 * and wires its fields, date-preset tabs and buttons to a DelegateQueryListener. The constructor
 * looks up the child views once and attaches the handlers, so the panel starts hidden with no tab
 * selected. Taps on fields are passed to the listener, which can write values back through
 * setDateById, setDateRange, setAgent and setForms. While the panel is shown the given list is
 * disabled, and clearing the agent or forms field is reported to an optional ClearTypeListener.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.delegate;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.daterange.DateRangePreset;
import com.zallalio.servicejdc.app.widget.edittext.ClearableEditTextHelper;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;

/**
 * 动态代办查询条件页面
 */
public class DelegateQueryPanel {
    /**
     * Every callback checks this for null, so with a null listener the panel only shows and hides.
     */
    private final DelegateQueryPanel.DelegateQueryListener queryListener;
    private final View rootView;
    private final SwipeMenuListView listView;
    /**
     * The array order is the tab order, and each tab carries its preset as its tag.
     */
    private final static DateRangePreset[] PRESETS = new DateRangePreset[]{
            DateRangePreset.Today, DateRangePreset.Week, DateRangePreset.Month,
            DateRangePreset.Season, DateRangePreset.Year,
    };
    private EditText dateStartEdit;
    private EditText dateEndEdit;
    private EditText agentEdit;
    private EditText formsEdit;
    private TabLayout tabLayout;
    private View queryButton;
    private View closeButton;
    /**
     * Mirrors rootView's visibility; only bindViews and setPanelVisible write it.
     */
    private boolean visible = false;
    private DelegateQueryPanel.ClearTypeListener clearListener;

    public DelegateQueryPanel(View rootView, SwipeMenuListView listView, DelegateQueryPanel.DelegateQueryListener queryListener) {
        this.rootView = rootView;
        this.listView = listView;
        this.queryListener = queryListener;
        this.bindViews();
    }

    private void setupTabs() {
        // Removing existing tabs first leaves only the five presets below.
        tabLayout.removeAllTabs();
        for (DateRangePreset itm : PRESETS) {
            TabLayout.Tab tab = tabLayout.newTab()
                    .setText(itm.getTitleRes()).setTag(itm);
            // Passing false adds the tab unselected, so setup fires no preset and the user's first
            // tap triggers onTabSelected.
            tabLayout.addTab(tab, false);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Tapping the tab that is already selected does nothing, so the same preset is not
            // sent again until another tab is chosen.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (queryListener != null) {
                    // Tabs without a DateRangePreset tag are skipped.
                    if (tab.getTag() instanceof DateRangePreset) {
                        queryListener.onTabSelected2(((DateRangePreset) tab.getTag()));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    private void bindViews() {
        dateStartEdit = rootView.findViewById(R.id.delegate_query_window_edtDateStart);
        dateEndEdit = rootView.findViewById(R.id.delegate_query_window_edtDateEnd);
        agentEdit = rootView.findViewById(R.id.delegate_query_window_edtAgent);
        formsEdit = rootView.findViewById(R.id.delegate_query_window_edtForms);
        tabLayout = rootView.findViewById(R.id.delegate_query_window_tabs);
        queryButton = rootView.findViewById(R.id.delegate_query_window_btnQuery);
        closeButton = rootView.findViewById(R.id.delegate_query_window_ivClose);
        // The clicked view is passed on so the listener can tell start from end by its id and
        // later hand that id back to setDateById.
        dateStartEdit.setOnClickListener(v -> {
            if (queryListener != null) {
                queryListener.onDateClick(v);
            }
        });
        dateEndEdit.setOnClickListener(v -> {
            if (queryListener != null) {
                queryListener.onDateClick(v);
            }
        });

        // Must run after tabLayout has been looked up above.
        this.setupTabs();
        agentEdit.setOnClickListener(v -> {
            if (queryListener != null) {
                queryListener.onAgentClick();
            }
        });
        formsEdit.setOnClickListener(v -> {
            if (queryListener != null) {
                queryListener.onFormsClick();
            }
        });
        queryButton.setOnClickListener(v -> submitQuery());

        closeButton.setOnClickListener(v -> setPanelVisible(false));

        // Hides the view directly rather than through setPanelVisible, so no onVisibilityChanged
        // fires during construction and the list's enabled state is not touched.
        rootView.setVisibility(View.GONE);
        this.visible = false;
        // Clearing either date field reaches onTextCleared but sends no ClearType; only the agent
        // and forms fields do.
        new ClearableEditTextHelper(dateStartEdit, v -> {
            this.onTextCleared(v);
        });

        new ClearableEditTextHelper(dateEndEdit, v -> {

            this.onTextCleared(v);
        });
        new ClearableEditTextHelper(agentEdit, v -> {
            this.onTextCleared(v);
        });

        new ClearableEditTextHelper(formsEdit, v -> {
            this.onTextCleared(v);
        });

    }

    /**
     * Compares by reference against the bound fields: clearing agentEdit sends ClearType.Agent,
     * and the date fields match neither branch.
     */
    private void onTextCleared(EditText v) {
        if (this.clearListener != null) {
            if (v == this.agentEdit) {
                this.clearListener.onClear(DelegateQueryPanel.ClearType.Agent);
            } else if (v == this.formsEdit) {
                this.clearListener.onClear(DelegateQueryPanel.ClearType.Form);
            }
        }

    }

    /**
     * Sends the raw field texts, using empty strings for a missing field, then calls
     * onVisibilityChanged(false); this method itself leaves visible and rootView unchanged.
     */
    private void submitQuery() {
        String startText = "";
        String endText = "";
        if (dateStartEdit != null) {
            startText = dateStartEdit.getText().toString();
        }
        if (dateEndEdit != null) {
            endText = dateEndEdit.getText().toString();
        }
        if (queryListener != null) {
            queryListener.onQuery(startText, endText);
            queryListener.onVisibilityChanged(false);
        }
    }

    /**
     * 判断动态代办查询面板是否显示
     */
    public boolean isPanelVisible() {
        return this.visible;
    }

    /**
     * Ids other than the two date fields are ignored; passing the agent field's id, for example,
     * changes nothing.
     */
    public void setDateById(int id, String text) {
        if (id == R.id.delegate_query_window_edtDateStart) {
            dateStartEdit.setText(text);
        } else if (id == R.id.delegate_query_window_edtDateEnd) {
            dateEndEdit.setText(text);
        }
    }

    public void setAgent(String name) {
        if (this.agentEdit != null)
            this.agentEdit.setText(name);
    }

    public void setDateRange(String startDate, String endDate) {
        dateStartEdit.setText(startDate);
        dateEndEdit.setText(endDate);
    }

    public void setForms(String forms) {
        if (this.formsEdit != null)
            this.formsEdit.setText(forms);
    }

    public void setClearListener(DelegateQueryPanel.ClearTypeListener clearListener) {
        this.clearListener = clearListener;
    }

    /**
     * Flips the stored flag: a hidden panel becomes visible and the list is disabled, and a shown
     * one is hidden and reported.
     */
    public void togglePanel() {
        setPanelVisible(!this.visible);
    }

    /**
     * 设置面板可见性
     */
    public void setPanelVisible(boolean visible) {
        this.visible = visible;
        this.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.rootView.setFocusable(visible);
        this.rootView.setClickable(visible);
        if (this.listView != null) {
            //点击查看面板时，禁用列表
            this.listView.setEnabled(!visible);
        }

        // only hiding the panel is reported to the listener
        if (queryListener != null && !visible) {
            queryListener.onVisibilityChanged(visible);
        }
    }

    /**
     * Identifies which non-date field was cleared.
     */
    public enum ClearType {
        Agent,
        Form
    }

    public interface ClearTypeListener {
        void onClear(DelegateQueryPanel.ClearType clearType);
    }

    /**
     * Callbacks for field taps, preset choice, query submission and hiding; every call is made on
     * the panel's click or tab handlers.
     */
    public interface DelegateQueryListener {

        void onQuery(String startDate, String endDate);

        void onDateClick(View v);

        void onTabSelected2(DateRangePreset pre);

        void onFormsClick();

        void onAgentClick();

        void onVisibilityChanged(boolean visible);
    }
}
