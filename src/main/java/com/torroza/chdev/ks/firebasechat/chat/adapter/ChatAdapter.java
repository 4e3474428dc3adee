/*
 * Feeds a RecyclerView chat list from a list of messages, each wrapped with a selection flag.
 * getItemViewType compares each message's sender uid with the signed-in Firebase user to choose
 * the own or the other layout. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder routes to bindMyMessage or bindOtherMessage. Those fill in text, status and
 * reply previews, then hand off by media type to the image, location, contact or file binders.
 * Images load through the supplied Glide RequestManager, and reply previews and contact checks
 * query local DAOs while binding. Selection is held both in each wrapper's flag and in
 * selectedItems, and toggleSelection and clearSelection keep the two in step.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.ChatMessageWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chat message list.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {


    /**
     * Backing list in display order, so an index here is the adapter position. It is filled once
     * in the constructor and afterwards grows only through addMessage.
     */
    private List<ChatMessageWrapper> messages = new ArrayList<>();
    /**
     * Mirror of the selected wrappers, read only by getSelectedCount. getSelectedMessages reads
     * the wrapper flags instead, so any change to selection must update both, as toggleSelection
     * and clearSelection do.
     */
    List<ChatMessageWrapper> selectedItems = new ArrayList<>();
    ChatActionListener actionListener;
    /**
     * Compared with "groupChat" in bindOtherMessage to decide whether the sender name is shown
     * above incoming messages.
     */
    private String chatType;
    private ChatViewHolder.ChatClickListener holderListener;
    private Context context;
    final  ItemClickListener itemClickListener;


    /**
     * Glide request manager shared by every binder; each bind starts a new load into its target
     * ImageView.
     */
    private final RequestManager imageLoader;



    /**
     * Copies the given messages into new unselected wrappers in the same order. Later additions to
     * the caller's list do not appear here; only addMessage adds rows after construction.
     */
    public ChatAdapter(Context context, ChatActionListener actionListener, List<ChatMessage> messages, String chatType, ChatViewHolder.ChatClickListener listener, ItemClickListener itemClickListener, RequestManager imageLoader) {
        this.actionListener = actionListener;
        this.chatType = chatType;
        this.holderListener = listener;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.imageLoader = imageLoader;

        for (ChatMessage m : messages) {
            this.messages.add(new ChatMessageWrapper(m, false));
        }
    }

    /**
     * Flips one message's selection and keeps three things in step: the wrapper flag, the row
     * background and selectedItems. Removal goes through List.remove, so it depends on the
     * wrapper's equals to find the entry.
     */
    private void toggleSelection(View v,ChatMessageWrapper chat){
        if(chat.isSelected()){
            chat.setSelected(false);
            v.setBackgroundResource(R.color.transparent);
            selectedItems.remove(chat);
        }else{
            chat.setSelected(true);
            v.setBackgroundResource(R.color.colorSelection);
            selectedItems.add(chat);
        }
    }

    // Lets the item listeners toggle a message's selection.
    static void toggleItemSelection(ChatAdapter adapter, View view, ChatMessageWrapper chat) {
        adapter.toggleSelection(view, chat);
    }

    /**
     * Shows a location as an image whose height is two thirds of the screen width, for example 720
     * px for a 1080 px wide display. It is loaded from the message's remote filepath, with a
     * location placeholder shown while loading. Tap and long-press listeners receive the holder,
     * the wrapper and the position.
     */
    private void bindLocationMessage(ChatViewHolder holder, ChatMessageWrapper holdMessage, int position){
        holder.mediaImageView.setVisibility(View.VISIBLE);
        holder.mediaImageView.getLayoutParams().height = GlobalArea.displayWidth*2/3;
        DrawableRequestBuilder request = imageLoader.load(holdMessage.getChat().filepath);
        request.centerCrop();
        request.placeholder(R.drawable.location_placeholder);
        request.into(holder.mediaImageView);
        holder.mediaImageView.setOnClickListener(new LocationClickListener(this, holder, holdMessage, position));
        holder.mediaImageView.setOnLongClickListener(new ItemSelectLongClickListener(this, holder, holdMessage, position));
        // status is read only when filepath is null, so in that case it must be non-null. The
        // progress shows only for an unsent location with no remote URL yet.
        if (holdMessage.getChat().filepath == null && holdMessage.getChat().sendStatus.equals("not sent")) { //If File is to be uploaded
            holder.mediaProgress.setVisibility(View.VISIBLE);
        } else {
            holder.mediaProgress.setVisibility(View.GONE);
            holder.mediaUploadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a shared contact card. The message must hold at least two lines, with the name on the
     * first and the number on the second; with only one line, reading index 1 throws. For own
     * messages the button reads Message when the local user table knows the name or the number,
     * and Invite otherwise. Incoming cards get an add-contact handler instead.
     */
    private void bindContactMessage(ChatViewHolder holder, ChatMessageWrapper holdMessage, int position, boolean mine){

        UserDetailDao dao = new UserDetailDao(this.context);

        holder.fileLayout.setVisibility(View.VISIBLE);
        holder.fileImage.setVisibility(View.VISIBLE);
        String name = holdMessage.message.split("\n")[0];
        String email = holdMessage.message.split("\n")[1];

        if (mine) {
            // Spaces are stripped before comparing. With contains, a shorter stored number that is
            // a substring of the user's phone number also counts as the user's own contact.
            email = email.replaceAll(" ", "");
            // The signed-in user's phone number is compared here, not an email, even though the
            // variable name says email.
            String userEmail = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
            if(userEmail.contains(email)){
               //this is own contact
                holder.fileLayout.setVisibility(View.GONE);
                return;
            }

            // Either match is enough: an exact display name, or an email-like lookup on the number
            // with its spaces stripped.
            if(dao.findByDisplayName(name) != null || dao.findByEmailLike(email) != null){
                holder.actionButton.setText("Message");
                holder.actionButton.setOnClickListener(new MessageContactListener(this, position, holdMessage));
            }else{
                holder.actionButton.setText("Invite");
                holder.actionButton.setOnClickListener(new InviteContactListener(this, position, holdMessage));
            }

        }else{
            ((OtherMessageHolder)holder).messageText.setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimaryDark));
            holder.actionButton.setOnClickListener(new AddContactListener(this, position, holdMessage));
        }
    }

    /**
     * Fills the quoted-message strip above a reply. The first label shows the quoted message's
     * sender and the second its whole text. Minimum widths in ems are half the character counts. A
     * 20-character reply gives 10 ems for the sender label, and an 8-character first quoted line
     * gives 4 ems. The thumbnail uses the local file first, then the remote URL, and is hidden
     * when neither exists.
     */
    private void bindReplyPreview(ChatViewHolder holder, ChatMessageWrapper holdMessage, ChatMessage replyMessage, int position){
        // Splits on the platform line separator, which is "\n" on Android, so only the quoted
        // message's first line sets the label width.
        String[] messageList = replyMessage.message.split(System.getProperty("line.separator"));

        holder.senderName.setText(replyMessage.sender);
        holder.receiverName.setText(replyMessage.message);
        holder.senderName.setMinEms(holdMessage.getChat().message.toCharArray().length/2);
        holder.receiverName.setMinEms(messageList[0].toCharArray().length/2);

        holder.senderLayout.setOnClickListener(new ReplyPreviewClickListener(this, holder, holdMessage, position, replyMessage));
        DrawableRequestBuilder request;
        if (replyMessage.localFilepath!= null) {

            holder.dateView.setVisibility(View.VISIBLE);

            request = imageLoader.load(replyMessage.localFilepath);
            request.centerCrop();
            request.into(holder.dateView);

        }else if (replyMessage.filepath != null) {

            holder.dateView.setVisibility(View.VISIBLE);
            request = imageLoader.load(replyMessage.filepath);
            request.centerCrop();
            request.into(holder.dateView);

        }else{
            holder.dateView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the file area of an own message. Plain text messages also reach this method and fall
     * into the case with no paths. With a local path, the MIME type guessed from the file name
     * chooses between a full-width square image preview and a file icon. For example, "photo.jpg"
     * gives image/jpeg and a preview, while "notes.pdf" gives the icon. With only a remote URL,
     * the image loads from that URL. With neither path, the file icon is hidden.
     */
    private void bindMyMedia(MyMessageHolder holder, ChatMessageWrapper holdMessage, int position){

        Log.e("on", "set Media");

        if (holdMessage.getChat().localFilepath != null) {
            // guessContentTypeFromName returns null for an unknown extension, which is why null is
            // checked before startsWith.
            String mime = URLConnection.guessContentTypeFromName(holdMessage.localFilepath);
            if (mime!= null && mime.startsWith("image")) {
                holder.fileImage2.setVisibility(View.VISIBLE);
                holder.fileImage2.getLayoutParams().width = GlobalArea.displayWidth;
                holder.fileImage2.getLayoutParams().height = GlobalArea.displayWidth;
                DrawableRequestBuilder request = imageLoader.load(holdMessage.getChat().localFilepath);
                request.centerCrop();
                request.placeholder(R.drawable.default_image);
                request.into(holder.fileImage2);
                holder.fileImage2.setOnClickListener(new HolderItemClickListener(this, holder, holdMessage, position));
                holder.fileImage2.setOnLongClickListener(new HolderItemLongClickListener(this, holder, holdMessage, position));
            } else {
                holder.fileImage2.setVisibility(View.GONE);
                holder.fileIcon2.setVisibility(View.VISIBLE);
                holder.fileIcon2.setOnClickListener(new HolderActionClickListener(this, holder, holdMessage, position));
                holder.fileIcon2.setOnLongClickListener(new HolderActionLongClickListener(this, holder, holdMessage, position));
            }

            // Once a remote URL exists, the progress bar and the download button are both hidden,
            // whatever the status.
            if (holdMessage.getChat().filepath == null && holdMessage.getChat().sendStatus.equals("not sent")) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            } else {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
            }
        } else if(holdMessage.getChat().filepath!=null) {
            holder.fileImage2.setVisibility(View.VISIBLE);
            holder.fileImage2.getLayoutParams().width = GlobalArea.displayWidth;
            holder.fileImage2.getLayoutParams().height = GlobalArea.displayWidth;
            DrawableRequestBuilder request = imageLoader.load(holdMessage.getChat().filepath);
            request.centerCrop();
            request.placeholder(R.drawable.default_image);
            request.into(holder.fileImage2);

        }else{
            holder.fileIcon2.setVisibility(View.GONE);
        }

    }

    /**
     * Binds a row sent by the current user in a fixed order: reply strip, text, delivery ticks,
     * time, star, and then the media part chosen by mediaType.
     */
    private void bindMyMessage(MyMessageHolder holder, int position, ChatMessageWrapper holdMessage){

        //bind reply preview
        if (holdMessage.getChat().sourceTimeStamp > 0) {

            // The replied-to message is read from the local chat table on every bind, so scrolling
            // a reply back into view queries the database again.
            ChatDetailDao dao = null;
            try {
                dao = new ChatDetailDao(this.context);
                // The replied-to message is found by its timestamp. A sourceTimeStamp of zero or
                // less means the message is not a reply.
                ChatMessage repliedMessage = dao.findByTimestamp(holdMessage.getChat().sourceTimeStamp);
                if (repliedMessage != null) {
                    holder.senderLayout.setVisibility(View.VISIBLE);
                    bindReplyPreview(holder, holdMessage, repliedMessage, position);
                }else{
                    holder.senderLayout.setVisibility(View.GONE);
                }

            } catch (SQLException e) {
                // On a database error the stack trace is printed, and the reply strip keeps
                // whatever visibility it already had.
                e.printStackTrace();
            }
        } else {
            holder.senderLayout.setVisibility(View.GONE);
        }


        holder.messageText.setText(holdMessage.message);



        // Switching on a String throws if sendStatus is null. A status other than the four listed
        // leaves the icon as it was.
        switch (holdMessage.getChat().sendStatus) {
            case "read":
                holder.statusIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.double_tick_blue_16));
                break;
            case "delivered":
                holder.statusIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.double_tick_white_16));
                break;
            case "sent":
                holder.statusIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.single_tick_white_16));
                break;
            case "not sent":
                holder.statusIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.not_sent_red_16));
                break;
        }

        holder.timeText.setText(holdMessage.getChat().sendTime);
        if (holdMessage.getChat().starred) {
            holder.starIcon.setVisibility(View.VISIBLE);
        } else {
            holder.starIcon.setVisibility(View.GONE);
        }


        // Image and capture share one path. A null mediaType falls through to bindMyMedia like any
        // unlisted type.
        if(holdMessage.mediaType != null && (holdMessage.mediaType.equals("image") || holdMessage.mediaType.equals("capture"))){
            holder.tempLayout.setVisibility(View.GONE);
            holder.mediaLayout.setVisibility(View.VISIBLE);
            bindMediaImage(holder, holdMessage, position, true);

        }else if(holdMessage.mediaType != null && holdMessage.mediaType.equals("contact")){
            // Contact rows leave the visibility of tempLayout and mediaLayout untouched here.
            bindContactMessage(holder, holdMessage, position, true);

        }else if(holdMessage.mediaType != null && holdMessage.mediaType.equals("location")){
            holder.tempLayout.setVisibility(View.GONE);
            holder.mediaLayout.setVisibility(View.VISIBLE);
            bindLocationMessage((ChatViewHolder) holder, holdMessage, position);

        }else{
            holder.mediaLayout.setVisibility(View.GONE);
            holder.tempLayout.setVisibility(View.VISIBLE);
            bindMyMedia(holder, holdMessage, position);
        }

    }

    /**
     * Binds an incoming file. Visibility changes only when a remote URL exists. In that case the
     * download button starts visible, and the remote image is shown as a full-width square if the
     * local name has an image MIME type or there is no local path at all. Otherwise the file icon
     * is shown. An existing local file then hides both progress and button, while a local path
     * whose file is missing keeps the button visible.
     */
    private void bindOtherMedia(OtherMessageHolder holder, ChatMessageWrapper holdMessage, int position){


        if (holdMessage.filepath != null) {

            holder.downloadButton.setVisibility(View.VISIBLE);

            String mime = null;
            if (holdMessage.localFilepath != null)
                mime = URLConnection.guessContentTypeFromName(holdMessage.localFilepath);
            if (mime !=null && mime.startsWith("image")) {
                holder.fileImage3.setVisibility(View.VISIBLE);
                holder.fileIcon3.setVisibility(View.GONE);
                holder.fileImage3.getLayoutParams().width = GlobalArea.displayWidth;
                holder.fileImage3.getLayoutParams().height = GlobalArea.displayWidth;
                DrawableRequestBuilder request = imageLoader.load(holdMessage.getChat().filepath);
                request.centerCrop();
                request.placeholder(R.drawable.default_image);
                request.into(holder.fileImage3);
                holder.fileImage3.setOnClickListener(new MediaItemClickListener(this, holder, holdMessage, position));
                holder.fileImage3.setOnLongClickListener(new MediaItemLongClickListener(this, holder, holdMessage, position));
            } else if(holdMessage.localFilepath == null) {
                holder.fileImage3.setVisibility(View.VISIBLE);
                holder.fileIcon3.setVisibility(View.GONE);
                holder.fileImage3.getLayoutParams().width = GlobalArea.displayWidth;
                holder.fileImage3.getLayoutParams().height = GlobalArea.displayWidth;
                DrawableRequestBuilder request = imageLoader.load(holdMessage.getChat().filepath);
                request.centerCrop();
                request.placeholder(R.drawable.default_image);
                request.into(holder.fileImage3);
            }else{
                holder.fileImage3.setVisibility(View.GONE);
                holder.fileIcon3.setVisibility(View.VISIBLE);

            }

            // File.exists checks device storage on every bind, so a file deleted outside the app
            // brings the download button back on the next bind.
            if (holdMessage.getChat().localFilepath != null && new File(holdMessage.getChat().localFilepath).exists()) {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
            } else if (holdMessage.getChat().localFilepath != null) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            }
        }
        // These listeners are attached even when filepath is null, so the download button and file
        // icon always act for this row's current position.
        holder.downloadButton.setOnClickListener(new MediaDownloadClickListener(this, holder, holdMessage, position));
        holder.fileIcon3.setOnClickListener(new MediaActionClickListener(this, holder, holdMessage, position));
        holder.fileIcon3.setOnLongClickListener(new MediaHolderLongClickListener(this, holder, holdMessage, position));


    }

    /**
     * Binds a row from another user: reply strip, an optional sender name, text, time and star,
     * and then media by mediaType. Each media branch returns as soon as it has bound its part.
     */
    private void bindOtherMessage(OtherMessageHolder holder, int position, ChatMessageWrapper holdMessage){
        //bind reply preview
        if (holdMessage.getChat().sourceTimeStamp > 0) {

            ChatDetailDao dao = null;
            try {
                dao = new ChatDetailDao(this.context);
                ChatMessage repliedMessage = dao.findByTimestamp(holdMessage.getChat().sourceTimeStamp);
                if (repliedMessage != null) {
                    bindReplyPreview(holder, holdMessage, repliedMessage, position);
                }else{
                    holder.senderLayout.setVisibility(View.GONE);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            holder.senderLayout.setVisibility(View.GONE);
        }

        // chatType must not be null here. Any value other than "groupChat" is treated as a
        // one-to-one chat, which hides the sender label.
        if (this.chatType.equals("groupChat")) { //If chat is a group chat
            holder.senderName2.setVisibility(View.VISIBLE);
        } else { //single chat
            holder.senderName2.setVisibility(View.GONE);
        }

        // The sender text is set even when its label is hidden, so switching visibility alone is
        // enough to show it.
        holder.senderName2.setText(holdMessage.sender);
        holder.messageText.setText(holdMessage.message);
        holder.timeText.setText(holdMessage.sendTime);

        if (holdMessage.getChat().starred) {
            holder.starIcon.setVisibility(View.VISIBLE);
        } else {
            holder.starIcon.setVisibility(View.GONE);
        }

        if(holdMessage.getChat().mediaType != null && (holdMessage.getChat().mediaType.equals("image") || holdMessage.getChat().mediaType.equals("capture"))){
            holder.tempLayout.setVisibility(View.GONE);
            holder.mediaLayout.setVisibility(View.VISIBLE);
            bindMediaImage(holder, holdMessage, position, false);

            return;
        }else if(holdMessage.getChat().mediaType != null && holdMessage.getChat().mediaType.equals("location")){
            holder.tempLayout.setVisibility(View.GONE);
            holder.mediaLayout.setVisibility(View.VISIBLE);
            bindLocationMessage((ChatViewHolder) holder, holdMessage, position);

            return;
        }else if(holdMessage.getChat().mediaType != null && holdMessage.getChat().mediaType.equals("contact")){
            // Contact rows here hide both the file area and the media area before the contact card
            // is bound.
            holder.tempLayout.setVisibility(View.GONE);
            holder.mediaLayout.setVisibility(View.GONE);
            bindContactMessage(holder, holdMessage, position, false);

            return;
        }else{
            holder.mediaLayout.setVisibility(View.GONE);
            holder.tempLayout.setVisibility(View.VISIBLE);
            bindOtherMedia(holder, holdMessage, position);
        }


    }

    /**
     * Shows an image or capture message as a full-width square loaded from the local file path.
     * For own messages, the spinner marks an upload still pending, meaning no remote URL and a
     * status of "not sent". For incoming messages, the icon switches to the system download
     * drawable when a local path is recorded but the file is missing. Tapping that icon goes to
     * the chat item click listener.
     */
    private void bindMediaImage(ChatViewHolder holder, ChatMessageWrapper holdMessage, int position, boolean mine){

        holder.mediaImageView.setVisibility(View.VISIBLE);
        holder.mediaImageView.getLayoutParams().width = GlobalArea.displayWidth;
        holder.mediaImageView.getLayoutParams().height = GlobalArea.displayWidth;
        DrawableRequestBuilder request = imageLoader.load(holdMessage.getChat().localFilepath);
        request.centerCrop();
        request.placeholder(R.drawable.default_image);
        request.into(holder.mediaImageView);
        holder.mediaImageView.setOnClickListener(new MediaImageClickListener(this, holder, holdMessage, position));
        holder.mediaImageView.setOnLongClickListener(new ChatItemLongClickListener(this, holder, holdMessage, position));

        if (mine) {
            if (holdMessage.getChat().filepath == null && holdMessage.getChat().sendStatus.equals("not sent")) { //If File is to be uploaded
                holder.mediaProgress.setVisibility(View.VISIBLE);
            } else {
                holder.mediaProgress.setVisibility(View.GONE);
                holder.mediaUploadIcon.setVisibility(View.GONE);
            }
        }else{

            // With a null localFilepath neither branch runs, and the upload icon keeps its layout
            // default.
            if (holdMessage.getChat().localFilepath != null && new File(holdMessage.getChat().localFilepath).exists()) { //If File is already downloaded
                holder.mediaProgress.setVisibility(View.GONE);
                holder.mediaUploadIcon.setVisibility(View.GONE);
            } else if (holdMessage.getChat().localFilepath != null) {
                holder.mediaUploadIcon.setVisibility(View.VISIBLE);
                holder.mediaUploadIcon.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.stat_sys_download));
            }
            holder.mediaUploadIcon.setOnClickListener(new ChatItemClickListener(this, holder, holdMessage, position));
        }
    }

    @Override
    public int getItemCount() {

        // The null check returns 0 for a missing list, although messages is initialised at
        // declaration and never reassigned in this adapter.
        if(this.messages!=null)
            return this.messages.size();

        return 0;
    }

    public void addMessage(ChatMessage message){
        // Appends the message as the last row and notifies only that insertion. For example,
        // growing from 5 to 6 items notifies position 5, so only the new row is bound.
        this.messages.add(new ChatMessageWrapper(message, false));
        notifyItemInserted(this.messages.size()-1);
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, int position) {
        // Marking the holder non-recyclable stops RecyclerView from reusing it for other
        // positions. Visibility set in one bind therefore never carries over into another row's
        // data.
        holder.setIsRecyclable(false);
        final ChatMessageWrapper message = messages.get(position);

        // Uses the same uid test as getItemViewType, so these casts match the holder type created
        // for this position. This requires a signed-in Firebase user, since getCurrentUser()
        // returns null when nobody is signed in.
        if (TextUtils.equals(messages.get(position).getChat().senderUid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            bindMyMessage((MyMessageHolder)holder, position, message);
        }else {
            bindOtherMessage((OtherMessageHolder) holder, position, message);
        }

        // The selection background is reapplied on every bind because the flag lives in the
        // wrapper, not in the view.
        if(message.isSelected()){
            holder.leftBubble.setBackgroundResource(R.color.colorSelection);
        }else{
            holder.leftBubble.setBackgroundResource(R.color.transparent);
        }


        // A date header appears above a row whose formatted date differs from the previous row's,
        // and always above the first row. For example, two messages whose getFormattedDate strings
        // are equal share a single header.
        if (position != 0) {
            // Assigning the wrapper to a ChatMessage compiles because ChatMessageWrapper is a
            // ChatMessage type; only its timestamp is read here.
            ChatMessage previousMessage = messages.get(position - 1);
            String cDate = GlobalArea.getFormattedDate(message.timestamp);
            String pDate = GlobalArea.getFormattedDate(previousMessage.timestamp);
            if (!cDate.equals(pDate)) {//If new chat date
                //Show date
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.chatDateText.setText(cDate);
            } else {
                holder.dateLayout.setVisibility(View.GONE);
            }
        } else {
            //First message of chat
            holder.dateLayout.setVisibility(View.VISIBLE);
            String cDate = GlobalArea.getFormattedDate(message.timestamp);
            holder.chatDateText.setText(cDate);
        }

        // A long press on the bubble goes to the item menu listener, and a plain tap goes to a
        // listener that only handles selection.
        holder.leftBubble.setOnLongClickListener(new ItemMenuLongClickListener(this, holder, message, position));
        holder.leftBubble.setOnClickListener(new SelectionOnlyClickListener(this, holder, message, position));
    }

    /**
     * Callback for a tap on a message; it receives the tapped view and the message.
     */
    public static interface ItemClickListener{
        public void onItemClick(View view, ChatMessage holdMessage);
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 means the current user's own message and type 2 any other. onCreateViewHolder and
        // the casts in onBindViewHolder depend on these two codes.
        if (TextUtils.equals(messages.get(position).getChat().senderUid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_chat_mine for type 1 and item_chat_other for type 2. Any other type would
        // return a null holder, but getItemViewType never produces one.
        ChatViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View layoutView = inflater.inflate(R.layout.item_chat_mine, parent, false);
                viewHolder = new MyMessageHolder(layoutView, this.holderListener);

                break;
            case 2:
                layoutView = inflater.inflate(R.layout.item_chat_other, parent, false);
                viewHolder = new OtherMessageHolder(layoutView, this.holderListener);

                break;
            default:

                break;
        }
        return viewHolder;
    }

    /**
     * Actions the host screen handles: a contact button press together with a file type, media
     * taps, download taps, and location taps together with coordinates.
     */
    public static interface ChatActionListener{

        void onContactAction(View v, int position, ChatMessage message, String fileType);
        void onMediaClick(ChatMessage message, int position);
        void onDownloadClick(ChatMessage message, int position);
        void onLocationClick(ChatMessage data, int position, LatLng latLng);
    }

    /**
     * Holder for incoming rows. As an inner class, each instance keeps a reference to its adapter.
     * Its constructor looks up its own views and also fills the shared base fields from
     * item_chat_other: media image, bubble, date header, reply strip and contact card.
     */
    class OtherMessageHolder extends ChatViewHolder
    {
        TextView messageText, timeText, fileIcon3 ,senderName2 ;
        ImageView fileImage3, downloadButton , starIcon;
        ProgressBar downloadProgress;
        View tempLayout, mediaLayout;

        OtherMessageHolder(View main, ChatViewHolder.ChatClickListener listener) {
            super(main, listener);
            messageText = (TextView) main.findViewById(R.id.text_view_chat_message);
            timeText = (TextView) main.findViewById(R.id.tvtime);
            fileIcon3 = (TextView)main.findViewById(R.id.tv_file_icon);
            downloadButton = (ImageView)main.findViewById(R.id.tv_file_icon_download);
            downloadProgress = (ProgressBar)main.findViewById(R.id.progress_dowload);
            senderName2 = (TextView)main.findViewById(R.id.text_view_sender);
            fileImage3 = (ImageView) main.findViewById(R.id.imageview_file);
            starIcon = (ImageView)main.findViewById(R.id.star);
            // The incoming layout uses the id temp_layout_other while the own layout uses
            // tempLayout, so each holder must keep its own layout's ids.
            tempLayout = (View)main.findViewById(R.id.temp_layout_other);
            mediaLayout = main.findViewById(R.id.media_image_layout);
            mediaImageView = (ImageView) main.findViewById(R.id.media_imageview);
            mediaUploadIcon = (ImageView) main.findViewById(R.id.media_image_upload_icon);
            mediaProgress = (ProgressBar) main.findViewById(R.id.media_image_progress);
            this.leftBubble = (RelativeLayout) main.findViewById(R.id.chatContainerLayout);
            dateLayout = (RelativeLayout) main.findViewById(R.id.dateLayout);
            this.chatDateText = (TextView) main.findViewById(R.id.chatDate);
            this.senderLayout = (LinearLayout) main.findViewById(R.id.replyOfLinearlayout);
            this.senderName = (TextView) main.findViewById(R.id.tv_reply_sender_name);
            this.receiverName = (TextView) main.findViewById(R.id.tv_reply_message);
            this.dateView = (ImageView) main.findViewById(R.id.replyOfImageview);

            fileLayout = main.findViewById(R.id.media_contact_layout);
            fileImage = (ImageView) main.findViewById(R.id.contact_image);
            actionButton = (Button) main.findViewById(R.id.btn_add_contact);


        }
    }


    /**
     * Holder for own rows. It adds the send status icon and a parent layout, and fills the same
     * base fields as the incoming holder, this time from item_chat_mine.
     */
    static class MyMessageHolder extends ChatViewHolder{

        TextView messageText, timeText, fileIcon2;
        ImageView downloadButton, statusIcon2, starIcon, fileImage2;
        ProgressBar downloadProgress;
        View tempLayout, mediaLayout;
        RelativeLayout parentLayout;

        MyMessageHolder(View main, final ChatViewHolder.ChatClickListener listener) {
            super(main, listener);
            messageText = (TextView) main.findViewById(R.id.text_view_chat_message);
            timeText = (TextView) main.findViewById(R.id.tvtime);
            fileIcon2 = (TextView) main.findViewById(R.id.tv_file_icon);
            downloadProgress = (ProgressBar) main.findViewById(R.id.progress_dowload);
            downloadButton = main.findViewById(R.id.tv_file_icon_download);
            parentLayout = (RelativeLayout) main.findViewById(R.id.parentView);
            statusIcon2 = (ImageView) main.findViewById(R.id.send_status_icon);
            starIcon = main.findViewById(R.id.star);
            fileImage2 = main.findViewById(R.id.imageview_file);
            tempLayout = main.findViewById(R.id.tempLayout);
            mediaLayout = main.findViewById(R.id.media_image_layout);
            mediaImageView = (ImageView) main.findViewById(R.id.media_imageview);
            mediaUploadIcon = (ImageView) main.findViewById(R.id.media_image_upload_icon);
            mediaProgress = (ProgressBar) main.findViewById(R.id.media_image_progress);
            this.leftBubble = (RelativeLayout) main.findViewById(R.id.chatContainerLayout);
            dateLayout = (RelativeLayout) main.findViewById(R.id.dateLayout);
            this.chatDateText = (TextView) main.findViewById(R.id.chatDate);
            this.senderLayout = (LinearLayout) main.findViewById(R.id.replyOfLinearlayout);
            this.senderName = (TextView) main.findViewById(R.id.tv_reply_sender_name);
            this.receiverName = (TextView) main.findViewById(R.id.tv_reply_message);
            this.dateView = (ImageView) main.findViewById(R.id.replyOfImageview);

            fileLayout = main.findViewById(R.id.media_contact_layout);
            fileImage = (ImageView) main.findViewById(R.id.contact_image);
            actionButton = (Button) main.findViewById(R.id.btn_add_contact);
        }
    }

    /**
     * Sets the matching message's status to "sent" and redraws the whole list. Matching relies on
     * ChatMessageWrapper's equals against a freshly built wrapper, tried first unselected and then
     * selected. If neither matches, only the redraw happens.
     */
    public void markAsSent(ChatMessage message) {

        if(this.messages.contains(new ChatMessageWrapper(message, false)) == true){
            this.messages.get(this.messages.indexOf(new ChatMessageWrapper(message,false))).getChat().sendStatus = "sent";
        }else if(this.messages.contains(new ChatMessageWrapper(message, true))){
            this.messages.get(this.messages.indexOf(new ChatMessageWrapper(message,false))).getChat().sendStatus = "sent";
        }
        // Rebinds every row rather than one position, because the row's index is not kept apart
        // from the lookup above.
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the underlying messages whose wrapper flag is set, in display order. It
     * reads the flags and not selectedItems.
     */
    public List<ChatMessage> getSelectedMessages(){

        List<ChatMessage> list = new ArrayList<>();
        for(ChatMessageWrapper message : messages) {
            if(message.isSelected()){
                list.add(message.getChat());
            }
        }
        return list;
    }

    /**
     * Returns the size of selectedItems. This matches the number of flagged wrappers only while
     * toggleSelection and clearSelection are the only ways selection changes.
     */
    public int getSelectedCount(){
        return selectedItems.size();
    }

    /**
     * Clears every wrapper flag and replaces selectedItems with a fresh empty list. It then
     * rebinds all rows so their backgrounds return to transparent.
     */
    public void clearSelection() {
        for(ChatMessageWrapper message : this.messages) {
            if(message.isSelected()){
                message.setSelected(false);
            }
        }
        this.selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }
}
