/*
 * Covers the hub's other features against the test server: events on the map and offline, tasks,
 * task images, maintenance services, chat, support mail, live support links and billing plans.
 * Most tests open the hub with hub() first, then start a feature screen with start(). list() waits
 * until a RecyclerView shows an exact row count, and confirmDelete() accepts a delete dialog.
 * Screens that hand off to place search and picking are driven by choosePlace(), which forwards
 * each child screen's result back with receiveResult.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.sucho.placepicker.PlacePickerActivity;
import com.zalderex.track.activities.AppWebView;
import com.zalderex.track.activities.LiveSupportActivity;
import com.zalderex.track.activities.MainActivity;
import com.zalderex.track.activities.MapActivity;
import com.zalderex.track.activities.SupportActivity;
import com.zalderex.track.asyncktask.PaymentAsync;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.mvp.add_maintenance_service.AddMServiceActivity;
import com.zalderex.track.mvp.add_task.AddTaskTaskActivity;
import com.zalderex.track.mvp.chat.ChatActivity;
import com.zalderex.track.mvp.chat_view.ChatViewActivity;
import com.zalderex.track.mvp.maintenance.MaintenanceActivity;
import com.zalderex.track.mvp.task.TaskActivity;
import com.zalderex.track.mvp.task_details.TaskDetailsActivity;
import com.zalderex.track.mvp.task_images.TaskImagesActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class ServicesJobsTest extends AppTest {

    /**
     * Waits for exactly rows items, not at least that many, then returns the list. The null check
     * covers the time before an adapter is set.
     */
    private static RecyclerView list(Activity screen, int id, int rows) {
        RecyclerView list = screen.findViewById(id);
        await(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * The negative button is the one that carries out the delete in these dialogs. The zero-second
     * pass then runs the work it queued before the caller waits on the list.
     */
    private static void confirmDelete(Activity screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        passSeconds(0);
    }

    @Test
    public void eventRowOpensTheEventOnTheMap() {
        MainActivity hub = hub();
        RecyclerView events = tab(hub, R.id.nav_events).getView().findViewById(R.id.notification_recycler_view);
        await("the events", () -> events.getAdapter() != null && events.getAdapter().getItemCount() == 3);
        // Row 1 of the events is the Van 12 ignition-off event, checked on the map below.
        rows(events).get(1).performClick();
        // The row starts its activity through the application context, so the intent is read from
        // the application's shadow, not the hub's.
        Intent tap = shadowOf(RuntimeEnvironmentApp.get()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), tap.getComponent().getClassName());

        MapActivity map = start(MapActivity.class, tap);
        GoogleMap shown = map(map.getSupportFragmentManager().findFragmentById(R.id.notification_map));
        await("the event's marker", () -> shown.getMarkers().size() == 1);
        assertEquals("Van 12", shown.getMarkers().get(0).getTitle());
        assertTrue(shown.getMarkers().get(0).getSnippet().contains("Ignition off"));
    }

    @Test
    public void eventsOfflineSayNotConnectedAndStopTheSpinner() {
        MainActivity hub = hub();
        // With no active network, the refresh fails its connectivity check.
        shadowOf(hub.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        View events = tab(hub, R.id.nav_events).getView();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout spinner = events.findViewById(R.id.notification_swipe_refresh);
        ShadowToast.reset();
        events.findViewById(R.id.notification_refresh).performClick();
        // The spinner starts on the click and must stop again once the "Not connected" toast is
        // shown.
        assertTrue(spinner.isRefreshing());
        await("the error", () -> "Not connected".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void tasksAreListedDetailedAndDeleted() {
        hub();
        TaskActivity tasks = start(TaskActivity.class);
        RecyclerView list = list(tasks, R.id.recycler_view, 2);
        View first = rows(list).get(0);
        // The first task's status label reads "#IN PROGRESS".
        assertEquals("#IN PROGRESS", text(first, R.id.task_status_text_view));

        first.findViewById(R.id.card_view).performClick();
        TaskDetailsActivity details = start(TaskDetailsActivity.class, shadowOf(tasks).getNextStartedActivity());
        // Waits until the description from the server is shown.
        await("the details", () -> text(details.getWindow().getDecorView(), R.id.descriptionTextView).equals("Two boxes for the warehouse"));
        details.findViewById(R.id.goToDirectionButton).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The directions link is wrapped in a chooser and starts from the task's start
        // coordinates, 23.78, 90.4.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().startsWith("http://maps.google.com/maps?f=d&hl=en&saddr=23.78,90.4&daddr="));

        // Deleting the second of two tasks leaves one row.
        rows(list).get(1).findViewById(R.id.delete_task_image_view).performClick();
        confirmDelete(tasks);
        list(tasks, R.id.recycler_view, 1);
        // the last one deleted: no row stays beside the empty list's text
        rows(list).get(0).findViewById(R.id.delete_task_image_view).performClick();
        confirmDelete(tasks);
        // With no task left the adapter is removed, so null, not a zero count, marks the empty
        // list.
        await("no tasks", () -> list.getAdapter() == null);
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.textView).getVisibility());
    }

    private static android.view.ViewGroup form(Activity screen) {
        // Returns the first child of the content frame, which is the root of the screen's own
        // layout.
        return (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Searches a place and confirms it on the picker, as a user would. */
    private static void choosePlace(AddTaskTaskActivity add, int field, String query) {
        // Tapping the field starts the place search and expects a result back.
        add.findViewById(field).performClick();
        ShadowActivity.IntentForResult search = shadowOf(add).getNextStartedActivityForResult();
        AutocompleteActivity searchScreen = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        android.view.ViewGroup searchForm = form(searchScreen);
        ((EditText) searchForm.getChildAt(0)).setText(query);
        searchForm.getChildAt(1).performClick();
        // The search screen's result is forwarded by hand. On receiving it, the form starts the
        // place picker, which is read next.
        shadowOf(add).receiveResult(search.intent, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());

        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick.intent).setup().get();
        // Child 2 of the picker's layout confirms the place.
        form(picker).getChildAt(2).performClick();
        shadowOf(add).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void newTaskIsSavedWithItsPlacesOrRefusedWhenIncomplete() {
        hub();
        AddTaskTaskActivity add = start(AddTaskTaskActivity.class);
        // Saving the empty form is refused with a toast, and nothing is created.
        add.findViewById(R.id.save_button).performClick();
        await("the refusal", () -> "Check All feilds".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) add.findViewById(R.id.taskNameEditText)).setText("Fetch tyres");
        ((EditText) add.findViewById(R.id.descriptionEditText)).setText("Four tyres");
        String tomorrow = LocalDate.now().plusDays(1).toString();
        ((TextView) add.findViewById(R.id.startDateTextView)).setText(tomorrow);
        ((TextView) add.findViewById(R.id.startTimeTextView)).setText("09:00:00");
        ((TextView) add.findViewById(R.id.endDateTextView)).setText(tomorrow);
        ((TextView) add.findViewById(R.id.endTimeTextView)).setText("11:00:00");
        // The query may put a name before the coordinates, as the start place does, or give only
        // coordinates, as the end place does.
        choosePlace(add, R.id.startAddressTextView, "Central Depot, 23.78, 90.40");
        choosePlace(add, R.id.endAddressTextView, "23.795, 90.405");
        // The start field shows only the coordinates, with the name dropped and 90.40 shown as
        // 90.4.
        assertEquals("23.78, 90.4", text(add.getWindow().getDecorView(), R.id.startAddressTextView));

        add.findViewById(R.id.save_button).performClick();
        await("the save", () -> "Task Created".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save finishes the form.
        assertTrue(add.isFinishing());
        TaskActivity tasks = start(TaskActivity.class);
        // Two tasks from before plus the new one gives three rows.
        list(tasks, R.id.recycler_view, 3);
    }

    @Test
    public void imageGalleryShowsTheImagesWithTheirPlaces() {
        hub();
        TaskImagesActivity images = start(TaskImagesActivity.class);
        RecyclerView grid = list(images, R.id.task_images_recyclerView, 2);
        View first = rows(grid).get(0);
        // The first image belongs to Truck 11.
        assertEquals("Truck 11", text(first, R.id.deviceNameTextView));
        first.findViewById(R.id.showOnMapButton).performClick();
        // The map link queries the first image's coordinates.
        assertTrue(shadowOf(images).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q=loc:23.788,90.423"));
        first.findViewById(R.id.showAddressTextView).performClick();
        // Tapping the address link replaces its text with the resolved address.
        await("the address", () -> text(first, R.id.showAddressTextView).startsWith("East Warehouse"));
        // the row bound again to the other image offers its own address link
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(grid.getChildViewHolder(first), 1);
        assertEquals("Show address", text(first, R.id.showAddressTextView));
    }

    @Test
    public void maintenanceListsDeletesAndAddsServices() {
        // before any object is loaded, save does nothing
        start(AddMServiceActivity.class).findViewById(R.id.save_button).performClick();
        hub();
        MaintenanceActivity services = start(MaintenanceActivity.class);
        RecyclerView list = list(services, R.id.recycler_view, 2);
        // The first service has 1770 km left before it is due.
        assertTrue(text(rows(list).get(0), R.id.odometer_left_textView).contains("1770 km"));
        rows(list).get(1).findViewById(R.id.delete_imageView).performClick();
        confirmDelete(services);
        // Deleting the second of two services leaves one row.
        list(services, R.id.recycler_view, 1);
        // the last one deleted: no row stays beside the empty list's text
        rows(list).get(0).findViewById(R.id.delete_imageView).performClick();
        confirmDelete(services);
        // With no service left the adapter is removed, as for tasks.
        await("no services", () -> list.getAdapter() == null);
        assertEquals(View.VISIBLE, services.findViewById(R.id.textView).getVisibility());

        services.findViewById(R.id.addServiceFloatingButton).performClick();
        // The add button's started intent is replayed to open the add form.
        AddMServiceActivity add = start(AddMServiceActivity.class, shadowOf(services).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Brake check");
        ((CheckBox) add.findViewById(R.id.odoMeterCheckBox)).setChecked(true);
        ((EditText) add.findViewById(R.id.odometerIntervalKmEditText)).setText("10000");
        add.findViewById(R.id.save_button).performClick();
        await("the save", () -> "Service Added".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen loads the added service as its only row.
        services = start(MaintenanceActivity.class);
        list(services, R.id.recycler_view, 1);

        // a list that fails to load ends its spinner and says so
        server.failing("/func/fn_maintenance.php");
        MaintenanceActivity failed = start(MaintenanceActivity.class);
        await("the error", () -> failed.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden again after the failure, so the screen does not spin forever.
        assertEquals(View.GONE, failed.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void chatListsConversationsAndSendsMessages() {
        hub();
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView users = list(chat, R.id.userListRecyclerView, 2);
        // Tapping the first conversation starts ChatViewActivity through the application context.
        rows(users).get(0).findViewById(R.id.linearLayout).performClick();
        Intent open = shadowOf(RuntimeEnvironmentApp.get()).getNextStartedActivity();
        assertEquals(ChatViewActivity.class.getName(), open.getComponent().getClassName());

        ChatViewActivity conversation = start(ChatViewActivity.class, open);
        MessagesList messages = conversation.findViewById(R.id.messagesList);
        // The conversation loads two messages from the server.
        await("the messages", () -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2);
        MessageInput input = conversation.findViewById(R.id.input);
        input.getInputEditText().setText("Unload at gate 3");
        ((Button) input.getChildAt(1)).performClick();
        // The input clears at once, before the sent message shows in the list.
        assertEquals("", input.getInputEditText().getText().toString());
        // The two loaded messages plus the sent one make three.
        await("the sent message", () -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 3);
    }

    @Test
    public void supportMailIsSentOnlyWhenComplete() {
        hub();
        SupportActivity support = start(SupportActivity.class);
        support.findViewById(R.id.submit_support_btn).performClick();
        // Submitting the empty form marks the name field as required, and no mail is sent.
        assertEquals(support.getString(R.string.error_field_required), ((EditText) support.findViewById(R.id.name_support_edit_text)).getError().toString());

        ((EditText) support.findViewById(R.id.name_support_edit_text)).setText("Rana");
        ((EditText) support.findViewById(R.id.phone_support_edit_text)).setText("0170000");
        ((EditText) support.findViewById(R.id.email_support_edit_text)).setText("rana@fleet.test");
        ((EditText) support.findViewById(R.id.problem_support_edit_text)).setText("GPS lost");
        support.findViewById(R.id.submit_support_btn).performClick();
        // After the complete form is submitted, the server records exactly one mail.
        await("the mail", () -> server.mails().size() == 1);
        // The confirmation may be either the AndroidX or the framework AlertDialog, so both are
        // accepted.
        await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The mail is tagged with the signed-in user's email, not the email typed into the form.
        assertEquals(EMAIL, server.mails().get(0).optString("user_id"));
    }

    @Test
    public void liveSupportOpensTheConfiguredChannels() {
        LiveSupportActivity live = start(LiveSupportActivity.class);
        live.findViewById(R.id.website_live_bot_ll).performClick();
        Intent bot = shadowOf(live).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), bot.getComponent().getClassName());
        // The bot opens in AppWebView with its URL in the "URL" extra. The other three channels
        // start intents whose data is the configured link, a mailto: link or a tel: link.
        assertEquals(AppConfig.WESITE_LIVE_BOT, bot.getStringExtra("URL"));
        live.findViewById(R.id.whatsapp_ll).performClick();
        assertEquals(AppConfig.WHATSAPP_CHAT, shadowOf(live).getNextStartedActivity().getDataString());
        live.findViewById(R.id.email_ll).performClick();
        assertEquals("mailto:" + AppConfig.EMAIL_SUPPORT, shadowOf(live).getNextStartedActivity().getDataString());
        live.findViewById(R.id.hotline_ll).performClick();
        assertEquals("tel:" + AppConfig.HOTLINE_SUPPORT, shadowOf(live).getNextStartedActivity().getDataString());
    }

    @Test
    public void billingPlansAreReadFromThePlanPage() throws Exception {
        hub();
        // A one-element array lets the callback store its result in a final local.
        String[] plans = {null};
        new PaymentAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                plans[0] = result;
            }

            @Override
            public void onError(String error) {
                // Errors get a prefix, so parsing the text below as a JSON array fails at once
                // instead of passing.
                plans[0] = "error " + error;
            }
        }).execute();
        JSONArray read = new JSONArray(await("the plans", () -> plans[0]));
        // Two plans are read; the second is Fleet at 90 USD, with plan_id=2 in its link.
        assertEquals(2, read.length());
        assertEquals("Fleet", read.getJSONObject(1).getString("name"));
        assertEquals("90 USD", read.getJSONObject(1).getString("amt"));
        assertTrue(read.getJSONObject(1).getString("url").contains("plan_id=2"));
    }

    /** The running application, as the app's own screens reach it. */
    private static final class RuntimeEnvironmentApp {
        /**
         * Robolectric's application, whose shadow records the activities started from the
         * application context.
         */
        static android.app.Application get() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
