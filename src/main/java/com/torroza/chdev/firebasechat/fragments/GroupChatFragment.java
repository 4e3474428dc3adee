/*
 * Runs one group conversation screen. onCreateView binds the views and reads the group, any
 * forwarded messages and any starred message from the fragment arguments; onActivityCreated then
 * loads stored messages from ChatDetailDao, resolves the members and starts the Firebase typing
 * indicator under chat_rooms/<groupChildName>/Typing. Every outgoing message first goes through
 * addMessage, which saves it locally and appends it to the list. It then goes through storeMessage
 * for text, contacts, locations and forwards, or through a Firebase Storage upload for picked
 * files. Incoming pushes arrive over EventBus between onStart and onStop, and long-press selection
 * drives an action mode for copy, delete, forward, reply and star.
 */
package com.torroza.chdev.firebasechat.fragments;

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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.core.messaging.ChatNotifier;
import com.torroza.chdev.ks.firebasechat.core.messaging.MessageCallback;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.fcm.FcmNotificationBuilder;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;
import com.torroza.chdev.ks.firebasechat.ui.activities.UserListingActivity;
import com.torroza.chdev.ks.firebasechat.utils.StorageConstants;
import com.torroza.chdev.ks.firebasechat.utils.UriPathResolver;
import com.torroza.chdev.ks.firebasechat.actions.ChatActionCallback;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatAdapter;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatViewHolder;
import com.torroza.chdev.ks.firebasechat.download.FileDownloadTask;
import com.torroza.chdev.ks.firebasechat.download.ImageDownloadTask;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.skyfishjy.library.RippleBackground;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
 * A simple {@link Fragment} subclass.
 */
public class GroupChatFragment extends Fragment implements ChatAdapter.ChatActionListener,
        MessageCallback, ImageDownloadTask.DownloadCallback, ChatViewHolder.ChatClickListener, ChatActionCallback.ChatActionListener, ChatAdapter.ItemClickListener {

    /**
     * Replaced with a new adapter in setupChat and again in onDownloaded, so other code must read
     * this field each time and not keep an older reference.
     */
    ChatAdapter chatAdapter;
    /**
     * Loaded from ChatDetailDao for this group and appended to by addMessage; onItemClick and
     * scrollToStarred use its indices as adapter positions.
     */
    List<ChatMessage> messages;
    RecyclerView recyclerView;
    EditText messageInput;
    private Context context;
    private Button sendButton;
    private ImageView attachmentButton;
    private ChatNotifier notifier;
    final String typingSuffix = " is typing...";
    List<String> chatIds;
    List<String> phoneNumbers;
    List<String> names;
    List<String> uids;
    ChatDetailDao messageDao;
    GroupDao chatGroupDao;
    RelativeLayout replyLayout;
    /**
     * Set by showReplyPreview; the next addMessage copies its timestamp into the new message's
     * sourceTimeStamp.
     */
    ChatMessage replyTo;
    ImageView closeReplyButton;
    TextView replySenderName, replyMessageText;
    private ImageView replyImage;
    /**
     * Number of '-'-separated uids in the group's child name, computed by loadGroupUsers and shown
     * in the action bar subtitle.
     */
    int memberCount;
    /**
     * Non-null only while a selection action mode is running; onClose clears it so the next long
     * press starts a fresh mode.
     */
    ActionMode actionMode;
    /**
     * Set to null before each delete dialog and assigned only when every selected message is the
     * current user's own.
     */
    CheckBox deleteForAllCheckbox;
    ActionBar actionBar;
    TextView typingText;
    LinearLayout typingLayout;
    MediaRecorder recorder;
    RelativeLayout recordingLayout;
    /**
     * True between startRecording and stopRecording; discardRecording stops and deletes the file
     * only while it is set.
     */
    boolean recording;
    /**
     * Random file path chosen in showRecordingLayout and handed to the recording listeners.
     */
    String recordingPath;
    private RippleBackground rippleBackground;
    private ImageView playButton;
    private ImageView cancelButton;
    Group group;
    /**
     * Messages handed in under "selected_chats"; sendSelectedMessages re-sends each as a new
     * message from this user.
     */
    List<ChatMessage> forwardedMessages;
    ChatMessage starredMessage;
    /**
     * Taken from the signed-in Firebase user in initViews, so a user must be signed in before this
     * fragment's view is created.
     */
    String userPhone;
    String userUid;


    public GroupChatFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // initViews runs before context is assigned, so it reaches the activity through
        // getActivity().
        initViews(view);
        this.context = getActivity();
        // Without this the framework would never call onCreateOptionsMenu or onPrepareOptionsMenu,
        // and the info item would not appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If loading the stored messages throws, the rest of setupChat is skipped, so the
            // typing listener and the send, attachment and text listeners are not attached.
            setupChat();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu_info supplies the action_info item that onPrepareOptionsMenu wires to the group
        // info listener.
        inflater.inflate(R.menu.menu_info, menu);
    }

    /**
     * Besides finding the views, sets up the DAOs, the notifier, the user identity and the empty
     * adapter, and reads the three argument keys; setupChat depends on all of these.
     */
    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.recycler_view_chat);
        messageInput = view.findViewById(R.id.edit_text_message);

        sendButton = view.findViewById(R.id.btSent);

        attachmentButton = view.findViewById(R.id.btattectment);

        typingLayout = view.findViewById(R.id.typingLayout);

        typingText = view.findViewById(R.id.textTyping);

        replyLayout = view.findViewById(R.id.replyOfMessage);

        closeReplyButton = view.findViewById(R.id.btn_close_reply);
        replySenderName = view.findViewById(R.id.tv_reply_sender_name);
        replyMessageText = view.findViewById(R.id.tv_reply_message);
        replyImage = view.findViewById(R.id.replyOfImageview);

        rippleBackground = view.findViewById(R.id.ripple_bg);
        playButton = view.findViewById(R.id.play);
        cancelButton = view.findViewById(R.id.cancel);
        recordingLayout = view.findViewById(R.id.recording_layout);



        // Starts the shared member list empty; loadGroupUsers refills it when setupChat runs.
        GlobalArea.currentGroupUsers = new ArrayList<User>();
        messageDao = new ChatDetailDao(getActivity());
        notifier = new ChatNotifier(this);
        userPhone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        userUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        chatIds = new ArrayList<>();
        phoneNumbers = new ArrayList<>();
        names = new ArrayList<>();
        uids = new ArrayList<>();
        chatGroupDao = new GroupDao(getActivity());

        recyclerView.setNestedScrollingEnabled(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Placeholder adapter over an empty list so the RecyclerView has an adapter before
        // setupChat builds the real one.
        chatAdapter = new ChatAdapter(getActivity(), this, new ArrayList<ChatMessage>(), "groupChat", this, this, Glide.with(this));
        recyclerView.setAdapter(chatAdapter);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The group comes from the "groups" argument; most later methods read
        // group.groupChildName, so the screen expects it to be present.
        group = (Group) getArguments().getSerializable("groups");
        forwardedMessages = (List<ChatMessage>) getArguments().getSerializable("selected_chats");
        starredMessage = (ChatMessage) getArguments().getSerializable("star_chat");


    }

    /**
     * Order matters here. loadGroupUsers must run before the subtitle because it sets memberCount.
     * The messages must be loaded before sendSelectedMessages and scrollToStarred, which append to
     * them and search them.
     */
    private void setupChat() throws SQLException {
        if (actionBar != null && group != null && group.groupName != null) {
            actionBar.setTitle(group.groupName);
        }
        if (actionBar != null && group != null && group.groupPic != null) {
            loadGroupImage();
        }
        loadGroupUsers();
        if (actionBar != null) {
            // For example, a group child name "a-b-c" gives memberCount 3 and the subtitle "3
            // members".
            actionBar.setSubtitle(String.valueOf(memberCount) + " members");
        }
        if (group != null) {
            messages = messageDao.findByMessageId(group.groupChildName);
            chatAdapter = new ChatAdapter(getActivity(), this, messages, "groupChat", this, this, Glide.with(this));
            recyclerView.setAdapter(chatAdapter);
            // Opening the chat marks its stored messages as read.
            messageDao.markMessagesAsRead(group.groupChildName);
            if (messages.size() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
            }
        }

        // Clears any stale typing flag left for this user before the listener starts reporting
        // others.
        setTypingStatus(false);
        listenTypingStatus();
        sendSelectedMessages();
        scrollToStarred();
        recyclerView.addOnLayoutChangeListener(new ChatScroller(this));

        sendButton.setOnClickListener(new GroupSendMessageClickListener(this));

        attachmentButton.setOnClickListener(new OpenBottomSheetClickListener(this));

        messageInput.addTextChangedListener(new MessageTextWatcher(this));
    }

    /**
     * The group child name holds member uids joined by '-'. For example, "u1-u2-u3" gives
     * memberCount 3. Each uid is looked up in the local user table first; a uid with no local row
     * is fetched from Firebase and handed to GroupUserCollector.
     */
    private void loadGroupUsers() {
        // Clearing before replacing also empties the old list for any code still holding that
        // reference.
        GlobalArea.currentGroupUsers.clear();
        GlobalArea.currentGroupUsers = new ArrayList<>();
        if (group != null) {
            String[] memberUids = group.groupChildName.split("-");
            memberCount = memberUids.length;

            for (String uid : memberUids) {
                try {
                    User groupUser = new UserDetailDao(FirebaseChatMainApp.getInstance()).findByUid(uid);
                    if (groupUser != null)
                        GlobalArea.currentGroupUsers.add(groupUser);
                    else GlobalArea.getUserFromFirebase(uid, new GroupUserCollector(this));
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void loadGroupImage() {
        // Loads the group picture with a profile placeholder, resized to 50x40, into an
        // ImageDrawableTarget bound to this fragment.
        com.bumptech.glide.DrawableTypeRequest<String> load = Glide.with(this).load(group.groupPic);
        load.placeholder(R.drawable.profile);
        load.override(50, 40);
        load.into(new ImageDrawableTarget(this));
    }

    private void listenTypingStatus() {

        // Each child of the Typing node is keyed by a member uid and holds that member's boolean
        // typing flag, as written by setTypingStatus.
        FirebaseDatabase.getInstance().getReference().child("chat_rooms").child(group.groupChildName)
                .child("Typing").addChildEventListener(new GroupTypingListener(this));
    }

    private void setTypingStatus(Boolean isTyping) {

        // Writes only this user's own flag; other members' flags are left to their clients.
        FirebaseDatabase.getInstance().getReference().child("chat_rooms").child(group.groupChildName).child("Typing").child(userUid).setValue(isTyping);

    }

    /**
     * Send is enabled only while there is text to send, and the typing flag follows it.
     */
    void updateSendButton(boolean enabled) {
        sendButton.setEnabled(enabled);
        setTypingStatus(enabled);
    }


    /**
     * Builds an outgoing message with id item count + 1 (12 items give id 13), status "not sent"
     * and a display time in "hh:mm a" form (14:05 becomes "02:05 PM"). It saves the message,
     * updates the group's last-message time, appends it to the list and adapter, and scrolls to
     * it. Sending is left to the caller through storeMessage or an upload.
     */
    ChatMessage addMessage(String filepath, String localFilepath, String mediaType, String message) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        String timestamp = simpleDateFormat.format(calendar.getTime());
        ChatMessage chatMessage = new ChatMessage(chatAdapter.getItemCount() + 1, userPhone, null, userUid, group.groupChildName, message, System.currentTimeMillis(), timestamp, filepath, localFilepath,group.groupChildName, true, "not sent", mediaType);
        // replyTo is not cleared here, so every message sent while a reply is set carries the same
        // source timestamp.
        if (replyTo != null) {
            chatMessage.sourceTimeStamp = replyTo.timestamp;
        }
        // The id returned by the DAO is stored as uId on the message.
        chatMessage.uId = messageDao.saveOrUpdateChatDetail(chatMessage);
        try {
            group.lastMsgTime = chatMessage.timestamp;
            chatGroupDao.updateLastMsgTime(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Appended both to the fragment's list and through the adapter's own addMessage.
        messages.add(chatMessage);
        chatAdapter.addMessage(chatMessage);
        recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
        return chatMessage;
    }

    /**
     * Runs after each long press changes the selection. The first selection starts the action
     * mode; later ones update the count in the title and show Reply only when exactly one message
     * is selected. A count of zero finishes the mode. For example, selecting two messages sets the
     * title to "2" and hides Reply.
     */
    @Override
    public void onItemLongClick(View view, int itemPosition) {
        int count = chatAdapter.getSelectedCount();
        if (count > 0 && actionMode == null) {
            ChatActionCallback callback = new ChatActionCallback(getActivity(), chatAdapter, this);
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
            actionMode.setTitle(String.valueOf(chatAdapter.getSelectedCount()));
        } else if (count > 0 && actionMode != null) {
            actionMode.setTitle(String.valueOf(chatAdapter.getSelectedCount()));
            MenuItem item = actionMode.getMenu().findItem(R.id.action_reply);
            if (item != null) {
                if (count == 1) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        } else if (count == 0 && chatAdapter != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onClose() {
        if (actionMode != null)
            actionMode = null;
    }

    /**
     * Dispatches the chosen action on the selected messages and then always ends the action mode.
     * Reply uses the first message, which is the only one, because Reply is visible only for
     * single selections.
     */
    @Override
    public void onItemAction(MenuItem item, List<ChatMessage> selectedMessages) {
        switch (item.getItemId()) {
            case R.id.action_copy:
                copyMessages(selectedMessages);
                break;
            case R.id.action_delete:
                showDeleteDialog(selectedMessages);
                break;
            case R.id.action_forward:
                forwardMessages(selectedMessages);
                break;
            case R.id.action_reply:
                showReplyPreview(selectedMessages.get(0));
                break;
            case R.id.action_star:
                toggleStar(selectedMessages);
                break;
            default:
                break;
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Contact messages hold "name\nnumber", as built by handleContactPicked. Add opens the
     * contacts editor prefilled with both values, and invite opens an SMS to the number with the
     * invitation text. Message looks up a local user by display name, then by findByEmailLike on
     * the number with spaces removed ("+1 555 0100" becomes "+15550100"). If a user is found, it
     * opens that user's chat and finishes this activity.
     */
    @Override
    public void onContactAction(View typeView, int position, ChatMessage message, String type) {
        String name = message.message.split("\n")[0];
        String number = message.message.split("\n")[1];
        Log.e(name, number);
        switch (type) {
            case "add_contact":
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                getActivity().startActivity(intent);
                break;
            case "invite_contact":
                String sms = getActivity().getResources().getString(R.string.invitation_deep_link)+"\n"+getActivity().getResources().getString(R.string.invitation_message);
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
                smsIntent.putExtra("sms_body",sms);
                startActivity(smsIntent);
                break;
            case "message_contact":
                String num = number.replaceAll(" ", "");
                UserDetailDao userDetailDao = new UserDetailDao(getActivity());
                User user = userDetailDao.findByDisplayName(name);
                if (user == null) {
                    user = userDetailDao.findByEmailLike(num);
                }
                if (user != null) {
                    Intent chat = new Intent(getActivity(), ContainerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("users", user);
                    chat.putExtra("bundle", bundle);
                    chat.putExtra("fragment", "chat_fragment");
                    startActivity(chat);
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Called when ImageDownloadTask has saved a file. The new local path is stored against the
     * message's timestamp, then the list is reloaded from the DAO and a fresh adapter is attached
     * so the row reads the stored path.
     */
    @Override
    public void onDownloaded(int position, ChatMessage message) {
        messageDao.updateLocalFilePath(message.timestamp,message.localFilepath);
        try {
            messages = messageDao.findByMessageId(group.groupChildName);
            chatAdapter = new ChatAdapter(getActivity(), this, messages, "groupChat", this, this, Glide.with(this));
            recyclerView.setAdapter(chatAdapter);
            if (messages.size() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        chatAdapter.notifyDataSetChanged();
    }

    public void onFileDownloadFailed(ChatMessage message) {


    }

    /**
     * Finds messages equal to the clicked one by text, timestamp, sender and receiver,
     * smooth-scrolls to each match, and highlights it after 500 ms. There is no break, so with
     * several matches the last one decides the final scroll position.
     */
    @Override
    public void onItemClick(View view, ChatMessage chat) {
        if (messages != null && recyclerView != null) {
            for (ChatMessage cm : messages) {
                if (cm.message.equals(chat.message) && cm.timestamp == chat.timestamp && cm.senderUid.equals(chat.senderUid) && cm.receiverUid.equals(chat.receiverUid)) {
                    recyclerView.smoothScrollToPosition(messages.indexOf(cm));
                    new Handler().postDelayed(new HighlightMessageRunnable(this, cm), 500);
                }
            }
        }
    }


    /**
     * Opens the downloaded file through ChatFragment's view intent. A missing file shows a toast
     * only when the current user sent the message; a null local path does nothing.
     */
    @Override
    public void onMediaClick(ChatMessage chat, int viewType) {
        String path = chat.localFilepath;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                startActivity(ChatFragment.createViewFileIntent(file));
            } else {
                if (TextUtils.equals(chat.senderUid,FirebaseAuth.getInstance().getCurrentUser().getUid()))
                Toast.makeText(getActivity(), "File Not Found..", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLocationClick(ChatMessage message, int viewType, LatLng location) {
        String uriStr = location.latitude + "," + location.longitude;
        // For 12.5, 77.6 this builds "geo:12.5,77.6?q=12.5,77.6", which asks a maps app to show
        // and mark that point.
        Uri uri = Uri.parse("geo:" + uriStr + "?q=" + uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);
    }

    /**
     * After release the recorder cannot be reused, so setupRecorder must build a new one before
     * the next startRecording.
     */
    final void stopRecording() {
        recording = false;
        playButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
        recorder.stop();
        recorder.release();
        rippleBackground.stopRippleAnimation();
        Toast.makeText(getActivity(), "recording stopped", Toast.LENGTH_SHORT).show();
    }




    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.action_info);
        // Re-attached each time the menu is prepared, so the info item always opens the group info
        // through GroupInfoMenuListener.
        menuItem.setOnMenuItemClickListener(new GroupInfoMenuListener(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with code 201 and a non-null Intent are handled. The request code picks the
        // action: 107 shows the recorder, 105 a contact, 106 a place, and 101, 102, 103, 104 and
        // 108 send the picked file as image, video, audio, document and capture.
        if (resultCode == 201 && data != null) {
            switch (requestCode) {
                case 107:
                    showRecordingLayout();
                    break;
                case 105:
                    if (data.getData() != null)
                        handleContactPicked(data.getData());
                    break;
                case 106:
                    handlePlacePicked(data);
                    break;
                case 102:
                    if (data.getData() != null) {
                        String path = getPathFromUri(data.getData());
                        sendFile(path, "video");
                    }
                    break;
                case 103:
                    if (data.getData() != null) {
                        String path = getPathFromUri(data.getData());
                        sendFile(path, "audio");
                    }
                    break;
                case 101:
                    if (data.getData() != null) {
                        String path = getPathFromUri(data.getData());
                        sendFile(path, "image");
                    }
                    break;
                case 104:
                    if (data.getData() != null) {
                        String path = getPathFromUri(data.getData());
                        sendFile(path, "document");
                    }
                    break;
                case 108:
                    if (data.getData() != null) {
                        String path = getPathFromUri(data.getData());
                        sendFile(path, "capture");
                    }
                    break;

            }


        }
    }


    public void sendFile(String path, String mediaType) {
        // An unresolvable pick has no path (getPathFromUri has shown "Unknown path"): nothing to send.
        if (path == null) return;
        try {
            ChatMessage chat = addMessage(null, path, mediaType, messageInput.getText().toString());
            messageInput.setText("");
            setTypingStatus(false);

            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            // addMessage has already run, so if the file cannot be opened the message stays listed
            // as "not sent" and nothing is uploaded.
            FileInputStream stream = new FileInputStream(new File(path));
            storageRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(new File(path).getName()).putStream(stream).addOnSuccessListener(new GroupFileUploadSuccessListener(this, chat));
        } catch (FileNotFoundException e) {
            Log.e("sendFile", "exception");
            e.printStackTrace();
        }
    }

    private void handlePlacePicked(Intent data) {
        // For lat 12.5 and lng 77.6 the URL asks for a 400x400 static map at zoom 17 centred
        // there, with a red marker labelled "this". A copy is downloaded in the background under
        // the place name plus a random 0–9999 number, for example "Cafe4821.png". The message
        // carries the map URL and the address and is sent at once with no local path.
        Place place = PlacePicker.getPlace(context, data);
        LatLng latLng = place.getLatLng();
        Log.e("lat lng", latLng.toString());
        String latlng = String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
        String pinLoc = "color:red|label:this|" + latlng;
        String mapUrl = "http://maps.google.com/maps/api/staticmap?center=" + latlng + "&zoom=17&size=400x400&markers=" + pinLoc;
        String placeAddress = place.getAddress().toString();
        String name = place.getName().toString();
        Log.e("static map api url", mapUrl);
        String mapName = name + new Random().nextInt(10000) + ".png";
        new FileDownloadTask(context).execute(mapUrl, StorageConstants.IMAGE_DIRECTORY + mapName);
        ChatMessage chatMessage = addMessage(mapUrl, null, "location", placeAddress);
        storeMessage(chatMessage);
    }

    /**
     * Only the first row of the picked contact is read. Its text is "name\nnumber", the format
     * onContactAction splits. Any exception is printed and nothing is sent.
     */
    private void handleContactPicked(Uri uri) {
        //Cursor to load contacts list
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(uri, null, null, null, null);
            if (phones != null) {
                // The result of moveToFirst is not checked; an empty cursor makes getString throw,
                // which lands in the catch below.
                phones.moveToFirst();
                int phoneNumberColumnIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameColumnIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String phoneNumber = phones.getString(phoneNumberColumnIdx);
                String name = phones.getString(nameColumnIdx);
                ChatMessage chatMessage = addMessage(null, null, "contact", name + "\n" + phoneNumber);
                storeMessage(chatMessage);
                phones.close();
            }

        } catch (Exception e) {
            if (phones != null) phones.close();
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This flag is set true here and false in onPause, so it is set only while this screen is
        // in the foreground.
        FirebaseChatMainApp.setGroupChatActivityOpen(true);
        if (messageInput.getText().toString().trim().length() > 0) {
            // Restores this user's typing flag, which onPause cleared, when unsent text is still
            // in the box.
            setTypingStatus(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration runs from onStart to onStop, so pushed messages reach
        // onPushNotificationEvent only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus may deliver on another thread, so the update is posted to the UI thread. Once the
     * fragment has no activity, the event is dropped.
     */
    @Subscribe
    public void onPushNotificationEvent(ChatMessage chat) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new UpdateChatRunnable(this, chat));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FirebaseChatMainApp.setGroupChatActivityOpen(false);
        setTypingStatus(false);
    }

    private String getPathFromUri(Uri uri) {
        try {
            System.out.println("Data : " + uri);
            String uriPath = null;
            UriPathResolver resolver = new UriPathResolver();
            if (uri.getScheme().equals("content")) {
                uriPath = resolver.getPath(uri, getActivity());
            } else {
                uriPath = uri.getPath();
            }
            if (uriPath != null)
                Log.e("path ", uriPath);
            else
                Toast.makeText(getActivity(), "Unknown path", Toast.LENGTH_LONG).show();
            return uriPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    void storeMessage(ChatMessage chatMessage) {

        // The notifier was constructed with this fragment, which implements MessageCallback; the
        // DAO row is then updated with the message.
        notifier.sendNotification(context, chatMessage, group);
        messageDao.updateChatDetail(chatMessage);


    }


    /**
     * Each forwarded message is added and sent again as this user's own, keeping its paths, type
     * and text. Removing the argument keeps a later recreation of the view from sending them
     * again.
     */
    private void sendSelectedMessages() {
        if (forwardedMessages != null) {
            for (ChatMessage chat : forwardedMessages) {
                ChatMessage chatMessage = addMessage(chat.filepath, chat.localFilepath, chat.mediaType, chat.message);
                storeMessage(chatMessage);
                messageInput.setText("");
                setTypingStatus(false);
            }
            getArguments().remove("selected_chats");
        }
    }

    private void showReplyPreview(ChatMessage message) {
        replyLayout.setVisibility(View.VISIBLE);
        closeReplyButton.setOnClickListener(new HideChatOverlayClickListener(this));

        replySenderName.setText(message.sender);
        replyMessageText.setText(message.message);
        // The local file is preferred for the thumbnail, then the remote one; with neither, the
        // image view is hidden.
        if (message.localFilepath != null) {
            replyImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(message.localFilepath).into(replyImage);
        } else if (message.filepath != null) {
            replyImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(message.filepath).into(replyImage);
        } else {
            replyImage.setVisibility(View.GONE);
        }

        replyTo = message;

    }

    /**
     * GroupDeleteMessagesListener receives the same list the dialog counts.
     */
    private void showDeleteDialog(final List<ChatMessage> ids) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // For example, three selected messages give "Delete 3 messages?".
        builder.setMessage("Delete " + String.valueOf(ids.size()) + " messages?");
        // Stops scanning at the first message sent by someone else.
        boolean senderIsNotMe = false;
        for (ChatMessage chat : ids) {
            if (!chat.senderUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                senderIsNotMe = true;
                break;
            }
        }

        // "delete for all" is only offered when every selected message was sent by the current user
        deleteForAllCheckbox = null;
        if (!senderIsNotMe) {
            View delteForAllView = getActivity().getLayoutInflater().inflate(R.layout.delete_dialog, null);
            deleteForAllCheckbox = delteForAllView.findViewById(R.id.delete_for_all_checkbox);

            builder.setView(delteForAllView);
        }

        // GroupDeleteMessagesListener is given this fragment, which holds the checkbox in
        // deleteForAllCheckbox.
        builder.setPositiveButton("Confirm", new GroupDeleteMessagesListener(this, ids));
        builder.setNegativeButton("Cancel", new GroupDismissDialogListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The parameter hides the field of the same name. Texts are joined with newlines and the ends
     * trimmed, so "hi" and "ok" copy as "hi\nok". The trim also drops leading space from the first
     * text and trailing space from the last.
     */
    private void copyMessages(List<ChatMessage> messages) {
        StringBuilder builder = new StringBuilder();
        for (ChatMessage chat : messages) {
            builder.append(chat.message).append("\n");
        }
        String toCopy = builder.toString().trim();

        Toast.makeText(getActivity(), String.valueOf(messages.size()) + " message copied to clipboard", Toast.LENGTH_SHORT).show();
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("copy", toCopy);

        clipboardManager.setPrimaryClip(clipData);

    }


    private void forwardMessages(List<ChatMessage> messages) {

        // ForwardFragment receives the selection under "selected_chats", the same key this
        // fragment reads its forwarded messages from. The back stack entry lets Back return to
        // this chat.
        Fragment fragment = new ForwardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_chats", (Serializable) messages);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Flips each message on its own, so a mixed selection swaps states instead of all becoming
     * starred. One starred and one unstarred message end up unstarred and starred.
     */
    private void toggleStar(List<ChatMessage> messages) {
        for (ChatMessage chat : messages) {
            chat.starred = !chat.starred;
            messageDao.updateStarred(chat);
        }
    }

    /**
     * Sends the whole selection as Gson JSON, marked "deleteForAll", to the token of every user in
     * GlobalArea.currentGroupUsers at the time of the call. Members still being fetched are not
     * yet in that list.
     */
    void sendDeleteForAllMessages(List<ChatMessage> messages) {
        String json = new Gson().toJson(messages);
        for (User user : GlobalArea.currentGroupUsers) {
            FcmNotificationBuilder builder = FcmNotificationBuilder.newBuilder();
            builder.to(user.firebaseToken);
            builder.whichChat("deleteForAll");
            builder.text(json);
            builder.send();

        }
    }

    @Override
    public void onSendError(String error) {
        // The activity check keeps a late callback from toasting after the fragment is detached.
        if (getActivity() != null)
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageSent(ChatMessage chat) {
        if (messageInput != null) {
            // Clearing the box here also drops any text typed after the message left.
            messageInput.setText("");
        }
        setTypingStatus(false);
        chatAdapter.markAsSent(chat);
        chat.sendStatus = "sent";
        // The "sent" status is stored against the message's timestamp, the same key used for local
        // file paths.
        messageDao.updateSendStatus(chat.timestamp, chat.sendStatus);
        Log.e("updated chat", chat.message);
    }

    @Override
    public void onDownloadClick(ChatMessage chat, int position) {


        // A download starts only when the message has a remote path and a recorded local path
        // whose file is missing; the result returns through onDownloaded with this position.
        if (chat.filepath != null && chat.localFilepath != null) {
            File localFile = new File(chat.localFilepath);
            if (!localFile.exists()) {
                new ImageDownloadTask(this, FirebaseChatMainApp.getInstance(), chat, position).execute();
            }
        }

    }

    public void onGetMessagesFailure(String error) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

    }

    public void openUserListing() {
        Intent intent = new Intent(getActivity(), UserListingActivity.class);
        startActivity(intent);
        // Finishing the host activity means Back from the user list does not return to this chat.
        getActivity().finish();
    }


    private void showRecordingLayout() {
        recordingLayout.setVisibility(View.VISIBLE);

        Random rn = new Random();
        int randomInt = rn.nextInt(10000);
        // For example, a random value of 4821 gives AUDIO_DIRECTORY + "4821.3gp"; only 10000 names
        // are possible, so two recordings can share a path.
        recordingPath = StorageConstants.AUDIO_DIRECTORY + randomInt + ".3gp";

        playButton.setOnClickListener(new RecordClickListener(this));
        cancelButton.setOnClickListener(new GroupDiscardRecordingClickListener(this));
    }

    void discardRecording(String recordingPath) {
        if (recording) {
            stopRecording();
            File file = new File(recordingPath);
            if (file.exists()) {
                file.delete();
            }
        }
        // The animation is stopped and the layout hidden even when nothing was recording.
        rippleBackground.stopRippleAnimation();
        recordingLayout.setVisibility(View.GONE);
    }

    /**
     * setupRecorder must have configured the recorder first; prepare() throws IOException
     * otherwise or on a bad path, and that exception reaches the caller. The file and its parent
     * directories are created when missing.
     */
    void startRecording(String recordingPath) throws IOException {
        recording = true;
        playButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.send_purple_64));
        rippleBackground.startRippleAnimation();
        File file = new File(recordingPath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        recorder.prepare();
        recorder.start();
        Toast.makeText(getActivity(), "recording...", Toast.LENGTH_SHORT).show();
    }

    void setupRecorder(String recordingPath) {

        // MediaRecorder needs this order: audio source, then output format, then encoder, then
        // output file, all before prepare().
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recordingPath);

    }

    /**
     * Unlike onItemClick, this jumps without animation and stops at the first matching message,
     * then highlights it after 500 ms.
     */
    private void scrollToStarred() {
        if (starredMessage != null) {
            for (ChatMessage chat : messages) {
                if (chat.message.equals(starredMessage.message) && chat.timestamp == starredMessage.timestamp &&
                        chat.senderUid.equals(starredMessage.senderUid) && chat.receiverUid.equals(starredMessage.receiverUid)) {
                    recyclerView.getLayoutManager().scrollToPosition(messages.indexOf(chat));
                    new Handler().postDelayed(new HighlightItemRunnable(this, chat), 500);
                    break;
                }
            }
        }

    }

}
