/*
 * Runs a one-to-one chat screen with the user passed in the "users" argument. It shows stored
 * history from ChatDetailDao in a ChatAdapter and sends new messages through ChatNotifier while
 * saving them locally. It also sends attachments returned to onActivityResult: uploaded files,
 * contacts, places and voice recordings. The contextual action mode drives reply, forward, copy,
 * star and delete. The order of calls matters: onCreateView runs initViews, then onActivityCreated
 * runs subscribePresence, markMessagesRead and loadChat, which creates messageSender and fills
 * messages. Only after that can createMessage and storeMessage run, since they rely on user,
 * messages, adapter and messageSender.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.actions.ChatActionCallback;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatAdapter;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;
import com.torroza.chdev.ks.firebasechat.download.FileDownloadTask;
import com.torroza.chdev.ks.firebasechat.download.ImageDownloadTask;
import com.torroza.chdev.ks.firebasechat.core.messaging.ChatNotifier;
import com.torroza.chdev.ks.firebasechat.core.messaging.MessageCallback;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.fcm.FcmNotificationBuilder;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;
import com.torroza.chdev.ks.firebasechat.utils.StorageConstants;
import com.torroza.chdev.ks.firebasechat.utils.UriPathResolver;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Implements six callback interfaces so the adapter, view holders, action-mode callback and
 * ChatNotifier all call back into this one fragment, which owns the message list and the adapter
 * they act on.
 */
public class ChatFragment extends Fragment implements MessageCallback,
        ChatAdapter.ChatActionListener,
        ImageDownloadTask.DownloadCallback,
        ChatViewHolder.ChatClickListener,
        ChatActionCallback.ChatActionListener,
        ChatAdapter.ItemClickListener {
    /**
     * Views from layout
     */
    RecyclerView recyclerView;

    /**
     * Its text becomes the message body or caption in sendFile, and TypingWatcher observes it to
     * drive typing status.
     */
    EditText messageInput;

    private Button sendButton;

    private ImageView attachButton;

    /**
     * Adapter responsible for providing data to chat items.
     */

    ChatAdapter adapter;
    /**
     * Messages related to specific room are sent using this object.
     */
    private ChatNotifier messageSender;

    /**
     * Access realtime database of firebase.
     */
    com.google.firebase.database.DatabaseReference databaseReference;

    private RippleBackground rippleBackground;

    private ImageView playButton;

    private ImageView cancelButton;
    RelativeLayout recordingLayout;

    android.support.v7.app.ActionBar actionBar;

    /**
     * Set by startRecording and cleared by stopRecording; discardRecording stops and deletes only
     * while it is true, because MediaRecorder.stop throws when the recorder was never started.
     */
    boolean isRecording;

    /**
     * Read from the signed-in FirebaseAuth user in initViews; the sender fields of createMessage
     * and the room ids in setTypingStatus use them.
     */
    String currentUserPhone;
    String currentUserId;
    /**
     * Set by showReplyPreview; while it is non-null, each message built by createMessage gets its
     * timestamp as sourceTimeStamp.
     */
    ChatMessage replyMessage;

    /**
     * The chat partner read from the "users" argument; when it is null, onActivityCreated loads
     * nothing and setTypingStatus publishes nothing.
     */
    User user;

    ChatDetailDao messageDatabase;
    String typingRoomId;
    android.support.v7.app.ActionBar toolbarSupport;
    ImageView closeReplyButton;
    RelativeLayout replyLayout;
    TextView replySenderName;
    TextView replyMessageText;
    ImageView replyImage;

    /**
     * Replaced with a fresh query in loadChat and onDownloaded, and appended to by createMessage;
     * onItemClick and scrollToStarredMessage take their scroll positions from it.
     */
    List<ChatMessage> messages;
    /**
     * Messages handed in under "selected_chats" by forwardMessages; sendForwardedMessages sends
     * them once and then drops the argument.
     */
    List<ChatMessage> selectedMessages;
    UserDetailDao userDatabase;
    LinearLayout typingLayout;
    TextView typingText;
    /**
     * Non-null only while a delete dialog offering the delete-for-all option is being built or
     * shown; confirmDeleteMessages resets it to null first.
     */
    CheckBox deleteForAllCheckBox;

    /**
     * Non-null while the contextual action bar is open; onClose clears it so the next long press
     * starts a new one.
     */
    android.support.v7.view.ActionMode actionMode;

    String lastSeenText;

    @Override
    public void onContactAction(View view, int position, ChatMessage message, String which) {

        final String contactName;
        final String contactNumber;

        // For example "Home\n555 0100" gives the name "Home" and the number "555 0100"; any lines
        // after the second are ignored.
        String[] parts = message.message.split("\n");
         contactName = parts[0];
         contactNumber = parts[1];

        Log.e(contactName, contactNumber);

        switch (which) {
            case "add_contact":
                {
                // ACTION_INSERT_OR_EDIT lets the contacts app either add a new entry or merge into
                // an existing one, prefilled with the name and phone.
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                intent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);

                getActivity().startActivity(intent);

                break;
            }
            case "invite_contact":
                String inviteMessage =  getActivity().getResources().getString(R.string.invitation_deep_link)
                        + "\n" +  getActivity().getResources().getString(R.string.invitation_message);

                // The sms: URI addresses the composer to the number, and "sms_body" prefills the
                // deep link and invitation text.
                Intent smsintent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("sms:" + contactNumber));
                smsintent.putExtra("sms_body", inviteMessage);
                startActivity(smsintent);
                break;
            case "message_contact":


                // Spaces are stripped before the lookup, so "555 0100" is searched as "5550100".
                String  contactNumberWithoutSpaces = contactNumber.replaceAll(" ", "");

                // Looks up by display name first and falls back to findByEmailLike with the
                // stripped number; when neither matches, nothing happens.
                User toUser = userDatabase.findByDisplayName(contactName);

                if (toUser == null) {
                    toUser = userDatabase. findByEmailLike(contactNumberWithoutSpaces);
                }

                if (toUser != null) {
                    // Uses the same "users" extra and "chat_fragment" marker this fragment reads,
                    // so a new chat opens for the found user; finishing the current activity keeps
                    // back navigation from returning here.
                    Intent nextActIntent = new Intent(getActivity(), ContainerActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("users", toUser);

                    nextActIntent.putExtra("bundle", bundle);
                    nextActIntent.putExtra("fragment", "chat_fragment");

                    startActivity(nextActIntent);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, ChatMessage message) {
        if (messages == null || recyclerView == null) return;

        // The loop does not stop at the first match, so duplicates each get a scroll and highlight
        // and the last one decides where the list ends up.
        for (final ChatMessage r : messages) {
            if (r.message.equals(message.message)
                    && r.timestamp == message.timestamp
                    && r.senderUid.equals(message.senderUid)
                    && r.receiverUid.equals(message.receiverUid)) {

                recyclerView.smoothScrollToPosition(messages.indexOf(r));
                Handler handler = new Handler();
                handler.postDelayed(new HighlightRunnable(this, r), 500);
            }
        }
    }

    String recordingFilePath;
    boolean typingStatusSent = false;
    /**
     * Builds a view intent whose MIME type comes from the file extension, e.g. "report.pdf" gives
     * "pdf" and then "application/pdf". Any exception is printed and yields null.
     */
    static Intent createViewFileIntent(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            File myFile = new File(file.getAbsolutePath());

            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(myFile).toString());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            intent.setDataAndType(Uri.fromFile(myFile), mimetype);

            return intent;
        } catch (Exception e) {
            System.out.println("NotifyComplete call " + e.getMessage());
            return null;
        }
    }

    /**
     * Read from the "star_chat" argument; scrollToStarredMessage jumps to it once loadChat has
     * filled the list.
     */
    ChatMessage starredMessage;
    @Override
    public void onDownloadClick(ChatMessage message, int position) {
        if (message.filepath != null && message.localFilepath!=null) {
            File reference = new File(message.localFilepath);
            if (!reference.exists()) {
                new ImageDownloadTask(this, FirebaseChatMainApp.getInstance(), message, position)
                        .execute();
            }
        }
    }



    @Override
    public void onMediaClick(ChatMessage message, int position) {
        if (message.localFilepath != null) {
            File filePath = new File(message.localFilepath);

            if (filePath.exists()) {
                Intent intent = createViewFileIntent(filePath);
                startActivity(intent);
            } else {
                if (TextUtils.equals(message.senderUid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    Toast.makeText(getActivity(), "File Not Found..", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public void onLocationClick(ChatMessage message, int position, LatLng latLng) {

        // The same coordinates serve as both the geo location and the query, e.g.
        // "geo:12.5,77.6?q=12.5,77.6".
        String geoUri = latLng.latitude + "," + latLng.longitude;
         Uri gmmIntentUri = Uri.parse("geo:"+geoUri+"?q="+geoUri);

// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        // A plain ACTION_VIEW on a geo: URI lets any installed map app handle it.
        getActivity().startActivity(mapIntent);

    }

    @Override
    public void onDownloaded(int position, ChatMessage message) {
        // The row is found by the message timestamp, which the send and read paths here also use
        // as the message key.
        messageDatabase.updateLocalFilePath(message.timestamp, message. localFilepath);

        try {
            // A SQLException is only printed, and the old list and adapter are kept.
            messages = messageDatabase.findByMessageId(user. uid);

            //update adapter

            adapter = new ChatAdapter(getActivity(),
                    this, messages, "userChat", this, this
                    , com.bumptech.glide.Glide.with(this));


            recyclerView.setAdapter(adapter);

            //scroll to last message automatically
            if (messages.size() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();

        // ACTION_MEDIA_SCANNER_SCAN_FILE makes the downloaded file visible to gallery and media
        // apps.
        getActivity().sendBroadcast(new Intent(Intent. ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(message. localFilepath))));
    }

    @Override
    public void onMessageUpdated(ChatMessage message) {

    }

    @Override
    public void onItemAction(MenuItem item, List<ChatMessage> items) {
        switch (item.getItemId()) {
            case R.id.action_reply:
                //we need to get the first item
                ChatMessage first = items.get(0);
                showReplyPreview(first);
                break;

            case R.id.action_forward:
                //send message to forward fragment to show contact list

                forwardMessages(items);

                break;

            case R.id.action_copy:
                //we want to copy what is in the message text view
                copyMessages(items);

                break;

            case R.id.action_star:
                toggleStarred(items);

                break;

            case R.id.action_delete:
                //we need to show confirmation dialog to delete

                confirmDeleteMessages(items);

                break;
        }

        if (actionMode!=null){
            //need to finish the action mode
            actionMode.finish();
        }
    }

    class Pair  {
        public String first;
        public String second;

        Pair(String first, String cat) {
            this.first = first;
            this.second = cat;
        }



    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_call, menu);

    }

    /**
     * Content URIs go through UriPathResolver with the application context; other schemes use the
     * URI path directly. A null path raises an "Unknown path" toast, and any exception, including
     * a URI with no scheme, returns null, which sendFile then rejects.
     */
    private String getPathFromUri(Uri data) {
        try {
            System.out.println("Data : " + data);
            String path = null;
            UriPathResolver uriPathResolver = new UriPathResolver();
            if (data.getScheme().equals("content")) {
                path = uriPathResolver.getPath(data, context);

            } else {

                path = data.getPath();


            }

            if (path != null) {
                Log.d("path ", path);
            } else {
                Toast.makeText(context, "Unknown path", Toast.LENGTH_LONG).show();
            }



            return path;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Turns a picked place into a location message. The text is the place address, and the file
     * path is a Google static map URL centred on the coordinates with zoom 17, size 400x400 and a
     * red marker.
     */
    private void handlePlaceResult(Intent data) {
            Place place = PlacePicker.getPlace(context, data);
String latlng;
        LatLng placeLatLong = place.getLatLng();

        // For example, latitude 12.5 and longitude 77.6 give "12.5,77.6", used as both centre and
        // marker position.
        latlng = String.valueOf(placeLatLong.latitude) + "," + String.valueOf(placeLatLong.longitude);


        int zoom = 17;
        String size = "400x400";
        String markers = "color:red|label:this|" + latlng;

        String imageUrl = "http://maps.google.com/maps/api/staticmap?center=" + latlng + "&zoom=" + zoom + "&size=" + size + "&markers=" + markers;
        String address = place.getAddress().toString();
        String name = place.getName().toString();



        Log.e("static map api url", imageUrl);


        // The place name plus a random number from 0 to 9999, e.g. "Cafe" and 42 give
        // "Cafe42.png".
        String fileName = name+new Random().nextInt(10000)+".png";
// The download runs asynchronously, so the message below is stored right away with a null local
// path.
new FileDownloadTask(context).execute(imageUrl,StorageConstants. IMAGE_DIRECTORY + fileName);

        //store message
        ChatMessage message = createMessage(imageUrl, null, "location", address);
        storeMessage(message);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat, container, false);
        initViews(view);
        setHasOptionsMenu(true);

        DisplayMetrics displaysize = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaysize);

        int width = displaysize.widthPixels;

        // Integer arithmetic: 1080 px gives 1080 - 360 = 720, and 1000 px gives 1000 - 333 = 667.
        GlobalArea.displayWidth = ((width - (width / 3)));
        // Set after initViews, so nothing in initViews may use context.
        context = getActivity().getApplicationContext();

        return view;
    }



    private void initViews(View view) {
        /**
         * Getting toolbar from main activity.
         */
        actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();

        /**
         * Initializing all the views from layout.
         */
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_chat);
        messageInput = (EditText) view.findViewById(R.id.edit_text_message);
        sendButton = (Button) view.findViewById(R.id.btSent);
        attachButton = (ImageView) view.findViewById(R.id.btattectment);
        typingLayout = (LinearLayout) view.findViewById(R.id.typingLayout);
        typingText = (TextView) view.findViewById(R.id.textTyping);

        replyLayout = (RelativeLayout) view.findViewById(R.id.replyOfMessage);
        closeReplyButton = (ImageView) view.findViewById(R.id.btn_close_reply);
        replySenderName = (TextView) view.findViewById(R.id.tv_reply_sender_name);
        replyMessageText = (TextView) view.findViewById(R.id.tv_reply_message);
        replyImage = (ImageView) view.findViewById(R.id.replyOfImageview);
         rippleBackground = (RippleBackground) view.findViewById(R.id.ripple_bg);
         playButton = (ImageView) view.findViewById(R.id.play);
         cancelButton = (ImageView) view.findViewById(R.id.cancel);
         recordingLayout = (RelativeLayout) view.findViewById(R.id.recording_layout);
        /**
         * Setting layout manager to chat recycler view.
         */
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        /**
         * Setting adapter to chat recycler view.
         */
        adapter = new ChatAdapter(getActivity(),
                this, new ArrayList<ChatMessage>(), "userChat", this, this
        ,com.bumptech.glide.Glide.with(this));


        recyclerView.setAdapter(adapter);

        userDatabase = new UserDetailDao(getActivity());
        dialog = new Dialog(getActivity());


        // Assumes a signed-in user; getCurrentUser() returning null would throw here.
        currentUserPhone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        toolbarSupport = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();

        messageDatabase = new ChatDetailDao(getActivity());

        databaseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();


        // The keys match those written by forwardMessages ("selected_chats") and onContactAction
        // ("users").
        if (getArguments()!=null) {
            user = (User) getArguments().getSerializable("users");

            selectedMessages = (List<ChatMessage>) getArguments().getSerializable("selected_chats");

            starredMessage = (ChatMessage) getArguments().getSerializable("star_chat");

        }


        // Runs with the user just read from the arguments; without a user it does nothing.
        setTypingStatus("false");

        messageInput.addTextChangedListener(new TypingWatcher(this));

    }

    /**
     * Fades the view from fully transparent to opaque over 2000 ms and repeats without end until
     * the animation is cleared.
     */
    void startBlinking(TextView typing) {

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000); //You can manage the time of the blink with this parameter
        anim.setRepeatCount(Animation.INFINITE);
        typing.startAnimation(anim);

    }


    private void sendContact(Uri contactData) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contactData, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();

                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                String number = cursor.getString(phoneIndex);
                // The "name\nnumber" format is parsed back by onContactAction.
                String contact = cursor.getString(nameIndex)+"\n"+number;

                ChatMessage message = createMessage(null, null, "contact", contact);
                storeMessage(message);

                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            e.printStackTrace();
        }
    }
    /**
     * The application context set in onCreateView; toasts, the content resolver, the place picker
     * and FileDownloadTask use it.
     */
    Context context;


    private void showReplyPreview(ChatMessage message) {
        // Shows the reply bar with sender and text. The thumbnail prefers the local file over the
        // remote path and is hidden when neither exists, and the message is kept so later sends
        // refer to it.
        replyLayout.setVisibility(View.VISIBLE);

        closeReplyButton.setOnClickListener(new HideViewClickListener(this));

        replySenderName.setText(message.sender);
        replyMessageText.setText(message.message);

        if (message.localFilepath != null) {
            replyImage.setVisibility(View.VISIBLE);

            DrawableRequestBuilder request = com.bumptech.glide.Glide.with(this).load(message.localFilepath);
            request.centerCrop();
            request.into(replyImage);

        } else if (message.filepath != null) {
            replyImage.setVisibility(View.VISIBLE);

            DrawableRequestBuilder request = com.bumptech.glide.Glide.with(this).load(message.filepath);
            request.centerCrop();
            request.into(replyImage);
        } else {
            replyImage.setVisibility(View.GONE);
        }

        replyMessage = message;
    }

    private void copyMessages(List<ChatMessage> messages) {
        // Joins the texts with newlines and trims the result, e.g. "hi" and "ok" give "hi\nok".
        // Trimming also removes leading space from the first text and trailing space from the
        // last.
        String justCopied = "";

        for (ChatMessage message : messages) {
            justCopied += message.message + "\n";
        }

        justCopied = justCopied.trim();
        int count = messages.size();

        Toast.makeText(getActivity(), String.valueOf(count) + " message copied to clipboard", Toast.LENGTH_SHORT).show();

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

//put a message on the clipboard
        ClipData clipData = ClipData.newPlainText("copy", justCopied);
        clipboard.setPrimaryClip(clipData);
    }


    private void subscribePresence() {
        // Listens to /presence/<uid> for the partner, firing on every change, and hands
        // OnlineStatusListener the matching lastSeen/<uid> reference.
        com.google.firebase.database.DatabaseReference databaseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

        com.google.firebase.database.Query presenceUser = databaseReference.child("/presence").child(user.uid);

        com.google.firebase.database.DatabaseReference lastSeenUser = databaseReference.child("lastSeen").child(user.uid);

        presenceUser.addValueEventListener(new OnlineStatusListener(this, lastSeenUser));

    }

    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Sends through ChatNotifier to the partner's FCM token, then updates the local row.
     * messageSender exists only after loadChat.
     */
    void storeMessage(ChatMessage message) {
        messageSender.sendNotification(getActivity().getApplicationContext(), message, user.firebaseToken);

        messageDatabase.updateChatDetail(message);
    }

    private void confirmDeleteMessages(List<ChatMessage> messages) {
        // Asks before deleting and adds the delete-for-all checkbox only when every selected
        // message was sent by the current user.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setMessage("Delete "+String.valueOf(messages.size())+" messages?");

        //checkbox in dialog only when all selected messages are own messages
        boolean senderIsNotMe =false;

        // Stops at the first message from someone else, since one such message is enough to hide
        // the checkbox.
        for (ChatMessage message : messages) {
            if (!message.senderUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
               senderIsNotMe = true;
                break;
            }
        }

        deleteForAllCheckBox = null;
        if (!senderIsNotMe) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
           android.view.View checkboxLayout = inflater.inflate(R.layout.delete_dialog, null);

            deleteForAllCheckBox = (CheckBox)checkboxLayout.findViewById(R.id. delete_for_all_checkbox);

            builder.setView(checkboxLayout);
        }

        // Receives the selected messages; the checkbox is reachable through the fragment field,
        // which stays null when no checkbox was added.
        builder.setPositiveButton("Confirm", new ChatDeleteMessagesListener(this, messages));
        builder.setNegativeButton("Cancel", new ChatDismissDialogListener(this));


        android.support.v7.app.AlertDialog dialog = builder.create();

        dialog.show();
    }
    private void scrollToStarredMessage() {
        // Finds the first message matching the starred one by text, timestamp, sender and
        // receiver. It jumps there without animation, highlights it after 500 ms and stops.
        if (starredMessage==null) return;

        for (final ChatMessage r : messages) {

            if (r.message.equals(starredMessage.message)
                    && r.timestamp == starredMessage.timestamp
                    && r.senderUid.equals(starredMessage.senderUid)
                    && r.receiverUid.equals(starredMessage.receiverUid)) {
                recyclerView.getLayoutManager().scrollToPosition(messages.indexOf(r));
                Handler handler = new Handler();
                handler.postDelayed(new HighlightTask(this, r),500);
                return;
            }
        }
    }
    Dialog dialog;




    /**
     * Sets up microphone capture to a 3GP file with AAC audio at the given path; startRecording
     * then prepares and starts this recorder.
     */
    void prepareRecorder(String recordingFilePath) {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(recordingFilePath);
    }

    MediaRecorder mediaRecorder;
    /**
     * Serializes all selected messages to a JSON array with Gson and pushes it to the partner's
     * token as a "deleteForAll" notification; with no user nothing is sent.
     */
    void deleteMessagesForAll(List<ChatMessage> messages) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(messages);


        if (user!=null) {
            FcmNotificationBuilder builder = FcmNotificationBuilder.newBuilder();

            builder.to(user. firebaseToken);
            builder.whichChat("deleteForAll");
            builder.text(json);

            builder.send();
        }


    }


    /**
     * Loads chats from database and attaches adapter and listeners
     * to ui elements of {@link ChatFragment}.
     */
    private void loadChat() {

        try {

            if (actionBar!=null) {


                // Shows the display name and falls back to the email when it is null.
                actionBar.setTitle(user.displayName!=null?user.displayName:user.email);
                if (user.profilePic!=null) {
                    loadProfileImage();
                }
            }
            //initiate
            messageSender = new ChatNotifier(this);

            //get the list of chats
            messages =  messageDatabase.findByMessageId(user.uid);

            //update adapter

            adapter = new ChatAdapter(getActivity(),
                    this, messages, "userChat", this, this
                    , com.bumptech.glide.Glide.with(this));


            recyclerView.setAdapter(adapter );

            //scroll to last message automatically
            if (messages.size()>0) {
                recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
            }

            sendForwardedMessages();

            scrollToStarredMessage();

            recyclerView.addOnLayoutChangeListener(new ChatLayoutChangeListener(this));

            sendButton.setOnClickListener(new ChatSendMessageClickListener(this));

            attachButton.setOnClickListener(new AttachSheetClickListener(this));

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Runs outside the try, so messages are marked read even when loading the list failed.
        messageDatabase.markMessagesAsRead(user. uid);


        adapter.notifyDataSetChanged();
    }

    /**
     * Stops and deletes the file only if recording actually started; the ripple and the recording
     * panel are hidden either way.
     */
    void discardRecording(String recordingFilePath) {
        if (isRecording) {
            stopRecording();

            File file = new File(recordingFilePath);

            if (file.exists()) {
                file.delete();
            }
        }

        rippleBackground.stopRippleAnimation();
        recordingLayout.setVisibility(View.GONE);

    }


    private void forwardMessages(List<ChatMessage> items) {

        ForwardFragment fragment = new ForwardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_chats", (Serializable) items);
        fragment.setArguments(bundle);


        //place the forward fragment
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.main_content_frame, fragment);  // replace the top fragment
        transaction.addToBackStack(null);

        transaction.commit();



    }



    /**
     * Shows the recording panel and picks a fresh output path. The play button toggles recording,
     * and cancel discards it.
     */
    private void showRecordingLayout() {
        recordingLayout.setVisibility(View.VISIBLE);
        int randomNum = new Random().nextInt(10000);
        // For example, AUDIO_DIRECTORY + "4821.3gp". The number is random from 0 to 9999.
        recordingFilePath = StorageConstants. AUDIO_DIRECTORY + randomNum + ".3gp";

        playButton.setOnClickListener(new RecordToggleClickListener(this));

        cancelButton.setOnClickListener(new ChatDiscardRecordingClickListener(this));



    }
    void startRecording(String recordingFilePath) throws IOException {

        isRecording = true;

        playButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.send_purple_64));

        rippleBackground.startRippleAnimation();

        File file = new File(recordingFilePath);

        if (!file.exists()) {
            file.getParentFile().mkdirs();

            file.createNewFile();
        }

        mediaRecorder.prepare();
        mediaRecorder.start();

        Toast.makeText(getActivity(), "recording...", Toast.LENGTH_SHORT).show();

    }
    /**
     * Flips each item on its own, so a mixed selection swaps states: starred items become
     * unstarred and the others become starred.
     */
    private void toggleStarred(List<ChatMessage> items) {

        for (ChatMessage item : items) {
            item.starred = !item.starred;

            messageDatabase.updateStarred(item);
        }

    }
    private void sendForwardedMessages() {

        if (selectedMessages !=null){
            for (ChatMessage message : selectedMessages) {
                ChatMessage message1 = createMessage(message.filepath, message.localFilepath, message.mediaType
                        , message.message);

                storeMessage(message1);
                messageInput.setText("");
            }
            getArguments().remove("selected_chats");
        }
    }


    /**
     * Sends the timestamps of the unread messages of this chat
     * to the other user so they can be marked as read.
     */
    private void markMessagesRead() {
        List<ChatMessage> unreadMessages;

        try {
            unreadMessages = messageDatabase.findUnreadByMessageId(user.uid);

            List<Long> timeStamps = new ArrayList<>();
            for (ChatMessage m : unreadMessages) {
                timeStamps.add(m.timestamp);
            }

            com.google.gson.Gson gson = new com.google.gson.Gson();
            String json = gson.toJson(timeStamps);
            //send


            FcmNotificationBuilder builder = FcmNotificationBuilder.newBuilder();

            builder.to(user. firebaseToken);
            builder.whichChat("ReadChatMessage");
            builder.text(json);

            builder.send();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the partner's avatar centre-cropped at 50x40 px with a placeholder into
     * ChatImageTarget.
     */
    private void loadProfileImage() {


        DrawableTypeRequest<String> load = com.bumptech.glide.Glide.with(this)
                .load(user.profilePic);

        load.centerCrop();

        load.placeholder(R.drawable.profile);
        load.override(50, 40);
        load.into(new ChatImageTarget(this));




    }

    /**
     * Once released, the recorder can't be reused, so each new recording needs prepareRecorder
     * first.
     */
    final void stopRecording() {
        isRecording = false;

        playButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.play));
        mediaRecorder.stop();
        mediaRecorder.release();
        rippleBackground.stopRippleAnimation();
        Toast.makeText(getActivity(), "recording stopped", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 201 && data != null) {
            String path = null;
            String mediaType = "text";


            switch (requestCode) {
                case 101:
                     if (data.getData()!=null) {
                         path = getPathFromUri(data.getData());
                         mediaType = "image";


                     } else return;


                    break;

                case 102:
                    if (data.getData()!=null) {
                        path = getPathFromUri(data.getData());
                        mediaType = "video";

                    } else return;
                    break;

                case 103:

                    if (data.getData()!=null) {
                        path = getPathFromUri(data.getData());
                        mediaType = "audio";

                    } else return;
                    break;

                case 104:
                    if (data.getData()!=null) {
                        path = getPathFromUri(data.getData());
                        mediaType = "document";

                    } else return;
                    break;

                case 105:

                    if (data.getData()!=null) {

                        sendContact(data.getData());
                    }
                    return;

                case 106:

                    handlePlaceResult(data);
                    return;

                case 107:
                    showRecordingLayout();
                    return;

                case 108:


                    if (data.getData() != null) {
                        mediaType = "capture";
                        path = getPathFromUri(data.getData());

                    } else return;

                    break;

                default:
                    return;

            }

            sendFile(path, mediaType);

        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }


    @Override
    public void onClose() {
        if (actionMode!=null){
            actionMode = null;

        }
    }



    @Override
    public void onItemLongClick(View view, int position) {
        int items = adapter. getSelectedCount();
        if (items > 0 && actionMode == null) {

            ChatActionCallback callback = new ChatActionCallback(getActivity(), adapter, this);


            actionMode  = ((android.support.v7.app.AppCompatActivity)getActivity()).startSupportActionMode(callback);

            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));

        } else if (items> 0 && actionMode!=null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));

            //enable/disable reply context menu
            MenuItem item = actionMode.getMenu().findItem(R.id.action_reply);

            if (item!=null) {
                if (items ==1)
                    item.setVisible(true);

                else
                item.setVisible(false);
            }

        } else if (items ==0 && adapter!=null) {
            //finish action mode
            actionMode.finish();
        }
    }

    /**
     * Event bus subscription for push notification event.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onPushNotificationEvent(ChatMessage message) {
        getActivity().runOnUiThread(new LoadMessagesRunnable(this, message));
    }


    @Override
    public void onTypingChanged(String isTyping) {

    }


    public void setTypingStatus(final String isTyping) {

        //publish the current user's typing status for this chat room
         if (user!=null) {

             final String roomId = currentUserId + "_" + user.uid;
             final String reverseRoomId = user.uid + "_" + currentUserId;

             databaseReference.child("chat_rooms")
                     .getRef()
                     .addListenerForSingleValueEvent(new TypingCheckListener(this, roomId, isTyping, reverseRoomId));
         }
    }


    /**
     * Discards a visible recording first so no recorder keeps running, then opens the user list
     * and closes this activity.
     */
    public void leaveChat() {

        //discard any recording in progress
        if (recordingLayout.getVisibility() == View.VISIBLE) {
            discardRecording(recordingFilePath);
        }
        //leave chat message intent
        startActivity(new Intent(getActivity(), UserListingActivity. class));
        getActivity().finish();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (user != null) {
            //check whether user is online
            subscribePresence();

            markMessagesRead();

            loadChat();
        }
    }

    @Override
    public void onMessageSent(ChatMessage sentMessage) {

        if (typingStatusSent) {
            typingStatusSent = false;
            setTypingStatus("false");
        }


        adapter.markAsSent(sentMessage);

        sentMessage.sendStatus = "sent";

        messageDatabase.updateSendStatus(sentMessage.timestamp, "sent");
    }

    @Override
    public void onSendError(String error) {

        if (typingStatusSent) {
            typingStatusSent = false;
            setTypingStatus("false");
        }

        Toast.makeText(FirebaseChatMainApp.getInstance(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (recordingLayout.getVisibility() == View.VISIBLE) {
            discardRecording(recordingFilePath);
        }

        typingStatusSent = false;
        setTypingStatus("false");

        FirebaseChatMainApp.setChatActivityOpen(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (typingStatusSent) {
            setTypingStatus("true");
        }

        FirebaseChatMainApp.setChatActivityOpen(true);
        FirebaseChatMainApp.setOpenChatUid(user != null ? user.uid : null);

    }

    public void sendFile(String filePath, final String mediaType) {

        if (filePath == null) {

            Toast.makeText(context, "not a file | no filepath found", Toast.LENGTH_SHORT).show();

            return;
        }

        final ChatMessage message = createMessage(null, filePath, mediaType,
                messageInput.getText().toString());

        messageInput.setText("");

        com.google.firebase.storage.StorageReference mStorageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();

        File photo = new File(filePath);

        if (!photo.exists()) {
            Toast.makeText(context, "not a file", Toast.LENGTH_SHORT).show();
            return;
        }

        //upload the file under the current user's folder
        try {

            FileInputStream asset = new FileInputStream(new File(filePath));

            mStorageRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(new File(filePath).getName())
                    .putStream(asset)
                    .addOnSuccessListener(new FileUploadSuccessListener(this, message));


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Create a {@link ChatMessage} object, save it and add it to the chat list.
     *
     * @param filepath
     * @param message
     * @return
     */
    public ChatMessage createMessage(String filepath, String localPath, String mediaType, String message) {

        long time = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String mydate = sdf.format(cal.getTime());

        //get the position of the newest, which is 0 + 1
        //need a assigned id bvecause used for sorting

        ChatMessage message1 = new ChatMessage(adapter.getItemCount() + 1,
                currentUserPhone, user.email,
                currentUserId, user.uid, message, time,
                mydate, filepath,
                localPath, user.uid, true, "not sent", mediaType);


        if (replyMessage != null) {
            message1.sourceTimeStamp = replyMessage.timestamp;
        }

        // The id returned by the DAO replaces uId, so callers get the stored identity.
        message1.uId = messageDatabase.saveOrUpdateChatDetail(message1);

        try {

            // A SQLException here is only printed; the message is still added to the list.
            user.lastMsgTime = message1.timestamp;

            userDatabase.updateLastMsgTime(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        messages.add(message1);
        adapter.addMessage(message1);
        //scroll to last message automatically

        if (messages.size()>0) {
            recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
        }

        return message1;
    }

}
