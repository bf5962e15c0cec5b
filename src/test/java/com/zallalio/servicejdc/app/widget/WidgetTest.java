/*
 * Runs the form widgets of this package inside a Robolectric activity and drives them as a user
 * would, with typing, picker updates, button clicks and list-row clicks. After each action,
 * settle() lets the main looper run before anything is asserted. The assertions check two kinds of
 * result: the values the form collects back from its fields, and the Messages the dialogs post to
 * the test's handler, which end up in the received list. setUp gives every test a fresh activity
 * and handler. The find and clickRow helpers reach into dialog views without depending on their
 * layout beyond the one list id.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemShowData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form widgets as a form screen drives them: DynamicDataObject builds the fields of a form
 * definition, the user types and picks, and the screen reads the values back and checks the
 * required fields; the date/time and list dialogs hand the chosen value to their handler.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** A form definition as the forms download stores it: one list section with a required text. */
    private static final String FORM = "{\"form_id\":\"SVC01\",\"form_name\":\"Service visit report\",\"bpm_flow_id\":-1,"
            + "\"groups\":[{\"group_sn\":\"1\",\"sections\":[{\"section_id\":\"S1\",\"section_sn\":\"1\",\"section_type\":\"0\","
            + "\"section_title\":\"Visit\",\"section_attrs\":[],\"items\":["
            + "{\"item_id\":\"I1\",\"item_field_id\":\"customer\",\"item_sn\":\"1\",\"item_type\":\"3\",\"item_title\":\"Customer\",\"item_required\":\"Y\",\"item_options\":[],\"item_attrs\":[]},"
            + "{\"item_id\":\"I2\",\"item_field_id\":\"hours\",\"item_sn\":\"2\",\"item_type\":\"7\",\"item_title\":\"Hours worked\",\"item_required\":\"Y\",\"item_options\":[],"
            + "\"item_attrs\":[{\"attr_id\":\"num_round\",\"attr_value\":\"1\"},{\"attr_id\":\"num_max\",\"attr_value\":\"24\"}]},"
            + "{\"item_id\":\"I3\",\"item_field_id\":\"visit_date\",\"item_sn\":\"3\",\"item_type\":\"1\",\"item_title\":\"Visit date\",\"item_required\":\"N\",\"item_options\":[],\"item_attrs\":[]},"
            + "{\"item_id\":\"I4\",\"item_field_id\":\"result\",\"item_sn\":\"4\",\"item_type\":\"5\",\"item_title\":\"Result\",\"item_required\":\"N\","
            + "\"item_options\":[{\"text\":\"Fixed\",\"value\":\"fixed\",\"cust_code\":\"\",\"sub_options\":[]},{\"text\":\"Needs parts\",\"value\":\"parts\",\"cust_code\":\"\",\"sub_options\":[]}],\"item_attrs\":[]}"
            + "]}]}]}";

    /**
     * Rebuilt before each test, so no dialog or content view carries over from an earlier test.
     */
    private Activity activity;
    /** The messages the dialogs sent to their handler. */
    private final List<Message> received = new ArrayList<>();
    /**
     * Posts to the main looper, so its messages only reach received once settle() lets that looper
     * run.
     */
    private Handler handler;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, giving it a window that
        // dialogs and setContentView can attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles a Message after handleMessage
                // returns, which clears its what and its data before the assertions could read
                // them.
                Message copy = new Message();
                copy.copyFrom(msg);
                received.add(copy);
            }
        };
    }

    /** Lets the main looper run, and time pass so the next field click is not taken as a double click. */
    private static void settle() {
        // idleFor moves the paused looper's clock forward one second and runs every task due by
        // then, so posted dismissals and handler messages are delivered before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search that checks the root itself first and then its children. It returns the
     * first view of the type in layout order, or null when the tree holds none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order and the search stops at the first hit, so with
            // two pickers of one type the earlier one wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickRow(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.fragment_dialog_list_lv_data);
        // A null convertView makes the adapter build a fresh row. performItemClick then calls the
        // list's item-click listener as a tap would, passing the adapter's id for that position.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /**
     * Maps an item_id to its position through the index that createItemView filled, then takes
     * that object's view. An unknown id gives a null index, and unboxing it throws
     * NullPointerException. All four items of FORM cast to EditText here.
     */
    private static EditText field(List<ItemDynamicObject> objects, HashMap<String, Integer> index, String itemId) {
        return (EditText) objects.get(index.get(itemId)).getObject();
    }

    @Test
    public void formIsBuiltFromItsDefinitionAndReadsBackTypedAndPickedValuesWithTheEmptyRequiredFieldFlagged() {
        // Parses the JSON text into the form tree of groups, sections and items. A null result
        // would fail here before any view is built.
        ItemDynamicForm form = ItemDynamicForm.convStringToItem(FORM);
        assertNotNull(form);

        // As the form screen does: the stored values, then one view per list item of each section.
        DynamicDataObject data = new DynamicDataObject(activity, "J1");
        data.setCurrentSection(form.getForm_id());
        data.setItems(new ArrayList<ItemJobFormDefaultValue>());
        HashMap<String, Integer> index = new HashMap<>();
        List<ItemDynamicObject> objects = new ArrayList<>();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(page);
        data.setBusy(true);
        for (ItemDynamicGroup group : form.getGroups()) {
            for (int i = 0; i < group.getSections().size(); i++) {
                ItemDynamicSections section = group.getSections().get(i);
                // FORM's only section has section_type "0", so this passing shows that "0" is read
                // as the list type.
                assertEquals(ItemDynamicSections.SectionType.list, section.getSection_type());
                List<ItemDynamicItems> items = section.getItems();
                for (int j = 0; j < items.size(); j++) {
                    // The flag is true only for the last item of the section: with four items it
                    // holds for j = 3 alone. Each call also appends to objects and records the
                    // item's position in index.
                    View view = data.createItemView(items.get(j), j == items.size() - 1, index, objects, false, false);
                    // An item that yields no view is left off the page.
                    if (view != null) {
                        page.addView(view);
                    }
                }
            }
        }
        data.setBusy(false);
        // The objects and the index are handed over only after every section is built, so the
        // later reads and checks see the whole form.
        data.setObjects(objects);
        data.setExtras(index);
        data.setLocked(false);
        settle();
        // One object per item: I1 to I4 of FORM give four.
        assertEquals(4, objects.size());

        // The user types the hours, leaves the customer empty, picks a date and a result.
        field(objects, index, "I2").setText("2.5");

        // Cleared before each field click, so opening the dialog does not depend on how long ago
        // the previous click or the build happened.
        data.resetClickTime();
        field(objects, index, "I3").performClick();
        settle();
        // The most recently shown dialog, which is the one the date field's click opened.
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        assertTrue(dateDialog.isShowing());
        // updateDate takes a zero-based month, so month 2 comes back in the field's value as 03.
        find(dateDialog.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 2, 15);
        ((Button) dateDialog.findViewById(R.id.fragment_dialog_datetime_btn_finish)).performClick();
        settle();
        // The finish button both hands the date to the field and dismisses the dialog.
        assertFalse(dateDialog.isShowing());

        data.resetClickTime();
        field(objects, index, "I4").performClick();
        settle();
        Dialog optionDialog = ShadowDialog.getLatestDialog();
        assertTrue(optionDialog.isShowing());
        // Position 1 is the second option of I4, whose value is "parts".
        clickRow(optionDialog, 1);
        settle();
        assertFalse(optionDialog.isShowing());
        // The field's tag holds the picked ItemListData, whose key is the option's value rather
        // than its text.
        assertEquals("parts", ((ItemListData) field(objects, index, "I4").getTag(R.id.tag_Signle)).getKey());

        // The screen reads the values back from the form ...
        HashMap<String, ItemShowData> values = data.collectSectionData(null);
        // The untouched required text field reads back as an empty string, not null, which the
        // check below relies on.
        assertEquals("", values.get("I1").getData());
        assertEquals("2.5", values.get("I2").getData());
        assertEquals("2024-03-15", values.get("I3").getData());
        // The list field reports the option's text, while its tag above holds the option's value.
        assertEquals("Needs parts", values.get("I4").getData());
        assertEquals("Hours worked", values.get("I2").getTitle());

        // ... and, as its check does, flags each required field that is still empty.
        List<String> missing = new ArrayList<>();
        // A field counts as missing when it is required ("Y", in any case) and its trimmed value
        // is empty. I2 is required but holds "2.5", so only I1, whose object name is its title, is
        // listed.
        for (ItemDynamicObject object : objects) {
            if ("Y".equalsIgnoreCase(object.getObject_required())
                    && values.get(object.getObject_id()).getData().trim().isEmpty()) {
                missing.add(object.getObject_name());
            }
        }
        assertEquals(Arrays.asList("Customer"), missing);

        // The typed number is checked against the item's limits, as the screen's check does.
        EditText hours = field(objects, index, "I2");
        // The limits come from I2's item_attrs: num_round 1 and num_max 24.
        ItemAppDynamicNumAttrs limits = (ItemAppDynamicNumAttrs) hours.getTag(R.id.tag_num_attr);
        // "2.5" has one decimal place and lies below 24, so it gives status "0".
        assertEquals("0", data.validateNumber("Hours worked", hours.getText().toString(), limits, 0).getStatus());
        // 30 exceeds num_max 24, so the status is "-1" and the message begins with the title the
        // caller passed.
        ItemAppStatus tooMany = data.validateNumber("Hours worked", "30", limits, 0);
        assertEquals("-1", tooMany.getStatus());
        assertTrue(tooMany.getMsg().startsWith("Hours worked: "));
        // "2.55" has two decimal places where num_round allows one, so it is refused even though
        // 2.55 is below 24.
        assertEquals("-1", data.validateNumber("Hours worked", "2.55", limits, 0).getStatus());
        // Text that is not a number is refused whatever the last argument is.
        assertEquals("-1", data.validateNumber("Hours worked", "two", limits, 2).getStatus());

        // Kept values come back when the screen builds the views again (after a restart).
        data.storeItemValues(objects);
        // storeItemValues copied the field's current text into object_defval, so a rebuild starts
        // from "2.5".
        assertEquals("2.5", objects.get(index.get("I2")).getObject_defval());
    }

    @Test
    public void dateAndTimeDialogReturnsThePickedValueOrACancelToItsHandler() {
        // The dialog starts from the given date and time. The last argument, 7, comes back
        // unchanged in the message bundle under BUNDLE_OBJECT.
        Dialog dialog = new DateTimeDialogHelper().createDialog(activity, InfoDateTime.getInfoDateTime("2024-03-15 09:30:00"),
                DateTimeDialogHelper.DTDShowType.eDateTime, handler, 7);
        // Shown and settled before its views are looked up in the decor view.
        dialog.show();
        settle();
        View root = dialog.getWindow().getDecorView();
        // Month 11 is zero-based, so it comes back as 12 in the text.
        find(root, DatePicker.class).updateDate(2024, 11, 31);
        TimePicker time = find(root, TimePicker.class);
        // Hour 18 and minute 5 come back as "18:05": the minute is padded to two digits and no
        // seconds are added, although the start value had them.
        time.setHour(18);
        time.setMinute(5);
        ((Button) dialog.findViewById(R.id.fragment_dialog_datetime_btn_finish)).performClick();
        settle();
        // Exactly one message arrives from the finish click.
        assertEquals(1, received.size());
        // The finish button's message has what 3001. It carries the text under "data" and the
        // caller's value under BUNDLE_OBJECT.
        assertEquals(3001, received.get(0).what);
        assertEquals("2024-12-31 18:05", received.get(0).getData().getSerializable("data"));
        assertEquals(7, received.get(0).getData().getSerializable("BUNDLE_OBJECT"));

        ((Button) dialog.findViewById(R.id.fragment_dialog_datetime_btn_cancel)).performClick();
        settle();
        // Cancel is clicked on the same dialog after finish, and its message arrives second, with
        // what 3002 in place of 3001.
        assertEquals(3002, received.get(1).what);

        // A date-only dialog returns the date alone.
        received.clear();
        // Finishing without touching the pickers returns the start value, cut to the date part of
        // this show type.
        Dialog dateOnly = new DateTimeDialogHelper().createDialog(activity, InfoDateTime.getInfoDateTime("2024-03-15"),
                DateTimeDialogHelper.DTDShowType.eDate, handler, 0);
        dateOnly.show();
        settle();
        ((Button) dateOnly.findViewById(R.id.fragment_dialog_datetime_btn_finish)).performClick();
        settle();
        assertEquals("2024-03-15", received.get(0).getData().getSerializable("data"));

        // Time-only and year-month dialogs return their own part of the value.
        received.clear();
        Dialog timeOnly = new DateTimeDialogHelper().createDialog(activity, InfoDateTime.getInfoDateTime("2024-03-15 09:30:00"),
                DateTimeDialogHelper.DTDShowType.eTime, handler, 0);
        timeOnly.show();
        settle();
        ((Button) timeOnly.findViewById(R.id.fragment_dialog_datetime_btn_finish)).performClick();
        // No settle runs between the two finish clicks, so both messages wait in the looper and
        // arrive in click order. That puts the time at index 0 and the year-month at index 1.
        Dialog month = new DateTimeDialogHelper().createDialog(activity, InfoDateTime.getInfoDateTime("2024-03-15"),
                DateTimeDialogHelper.DTDShowType.eDateYM, handler, 0);
        month.show();
        settle();
        ((Button) month.findViewById(R.id.fragment_dialog_datetime_btn_finish)).performClick();
        settle();
        // A start time of 09:30:00 returns as "09:30": the seconds are dropped.
        assertEquals("09:30", received.get(0).getData().getSerializable("data"));
        assertEquals("2024-03", received.get(1).getData().getSerializable("data"));
    }

    /**
     * The keys are "K" plus the position and the texts are used as both subject and shown data, so
     * choices("A", "B", "C") gives K0/A, K1/B and K2/C.
     */
    private static List<ItemListData> choices(String... texts) {
        List<ItemListData> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            ItemListData item = new ItemListData();
            item.setKey("K" + i);
            item.setSubject(texts[i]);
            item.setShowData(texts[i]);
            list.add(item);
        }
        return list;
    }

    @Test
    public void listDialogsReturnTheSingleOrTheMultiplePicksToTheirHandlerOrField() {
        // Single pick: the chosen row goes to the handler at once.
        Dialog single = new DialogFactory().createListDialogAligned(activity, "Customer", choices("Harbor Cafe", "City Gym", "Lake Hotel"), handler, false, true);
        single.show();
        settle();
        // Clicks the second row, whose key is K1.
        clickRow(single, 1);
        settle();
        // In single-pick mode the click alone sends the message, with what 2001. No finish click
        // is needed. The picked item arrives as JSON text under "data".
        assertEquals(2001, received.get(0).what);
        ItemListData picked = ItemListData.convStringToItem(received.get(0).getData().getString("data"));
        assertEquals("K1", picked.getKey());
        assertEquals("City Gym", picked.getShowData());

        // Several picks: toggled rows go to the handler when the user finishes.
        received.clear();
        // The last flag set to false turns the dialog into a multiple pick, where each row click
        // toggles that row.
        Dialog multi = new DialogFactory().createListDialogAligned(activity, "Tags", choices("A", "B", "C"), handler, false, false);
        multi.show();
        settle();
        // Clicks on 0, 2, 0 and 1 select K0, select K2, deselect K0 and select K1, leaving K1 and
        // K2 selected.
        clickRow(multi, 0);
        clickRow(multi, 2);
        clickRow(multi, 0);
        clickRow(multi, 1);
        ((Button) multi.findViewById(R.id.fragment_dialog_list_btn_finish)).performClick();
        settle();
        // The finish click sends what 2002, with the selected items as a JSON list under "data".
        assertEquals(2002, received.get(0).what);
        List<ItemListData> picks = ItemListData.convStringToList(received.get(0).getData().getString("data"));
        List<String> keys = new ArrayList<>();
        for (ItemListData p : picks) {
            keys.add(p.getKey());
        }
        // The picks come back in row order, K1 before K2, even though K2 was clicked first.
        assertEquals(Arrays.asList("K1", "K2"), keys);

        // A select dialog bound to a field writes the joined picks into it.
        EditText target = new EditText(activity);
        // Bound to target, with a limit of -1 (no pick is refused here) and "," as the separator
        // that joins the picks.
        Dialog select = new DialogFactory().createSelectDialogWithLimit(activity, "Tags", choices("A", "B", "C"), target, false, false, Gravity.START, false, -1, ",");
        select.show();
        settle();
        // Clicked as C then A, yet the field reads "A,C" because picks are joined in row order.
        clickRow(select, 2);
        clickRow(select, 0);
        ((Button) select.findViewById(R.id.fragment_dialog_list_btn_finish)).performClick();
        settle();
        assertFalse(select.isShowing());
        assertEquals("A,C", target.getText().toString());
        // Besides the joined text, the field's tag_Multi holds the two picked items themselves.
        assertEquals(2, ((List<?>) target.getTag(R.id.tag_Multi)).size());

        // With a length limit, a pick that would make the joined text too long is refused.
        EditText limited = new EditText(activity);
        // With a limit of 5, "AB" (2 characters) and "AB,CD" (5) fit, but adding ",EF" would make
        // 8, so the third click is refused.
        Dialog capped = new DialogFactory().createSelectDialogWithLimit(activity, "Tags", choices("AB", "CD", "EF"), limited, false, false, Gravity.START, false, 5, ",");
        capped.show();
        settle();
        clickRow(capped, 0);
        clickRow(capped, 1);
        clickRow(capped, 2);
        ((Button) capped.findViewById(R.id.fragment_dialog_list_btn_finish)).performClick();
        settle();
        assertEquals("AB,CD", limited.getText().toString());
    }
}
