/*
 * Shows a chat conversation: it fetches messages with a bearer token read from shared preferences,
 * reverses each response list, groups items under date headers into one flat list of header and
 * message rows, and gives that list to a RecyclerView adapter that picks a header, sent or
 * received layout per row. The first load appends to the shared row list, builds the adapter and
 * then fetches again. Every later fetch, whether from a send, the ten-second poll or that second
 * fetch, clears the list and rebuilds it in place. A scroll listener shows a floating date label
 * for the top message, and polling is removed in onPause and reposted in onResume.
 */
package com.valmetec.tukiparent.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.services.managers.MessageManager;
import com.valmetec.tukiparent.services.models.MessageModel;
import com.valmetec.tukiparent.services.models.messages.ChatModelObject;
import com.valmetec.tukiparent.services.models.messages.DateObject;
import com.valmetec.tukiparent.services.models.messages.ListObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The adapter and RecyclerView fields are package-visible because ScrollToBottomRunnable reads
 * them directly.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener{
    protected Handler loadMoreHandler;
    private EditText msgEdt;
    private Context context;
    private TextView dateTv;
    RecyclerView recyclerView;
    MessageAdapter messageAdapter;
    private  MessageModel messageModel;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment, and the polling runnable runs there.
     */
    private final Handler handler = new Handler();
    private ImageView sendBtn;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Only the first load appends to this list; the poll and refreshes group their own response
     * lists instead.
     */
    private List<MessageModel.DataItem> modelList =  new ArrayList<>();
    /**
     * The adapter holds this same list instance, so clearing and refilling it here changes the
     * adapter's data directly.
     */
    private List<ListObject> consolidatedList = new ArrayList<>();
    /**
     * Null until getDataEveryTenSeconds runs; onResume checks it before reposting.
     */
    private Runnable runnable;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_message;
    }

    @Override
    public void initUi(View view) {
        // Kept for the toasts, preference lookups and layout managers that are built later inside
        // network callbacks.
        context = view.getContext();
        recyclerView = view.findViewById(R.id.msgRecyclerView);
        msgEdt = view.findViewById(R.id.msgEdt);
        sendBtn = view.findViewById(R.id.sendBtn);
        dateTv = view.findViewById(R.id.date);
    }

    @Override
    public void setListeners() {
        sendBtn.setOnClickListener(this);
    }
    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Messages");
        loadMoreHandler = new Handler();
        // The stored app key is sent as a bearer token, and the same lookup is repeated before
        // each request.
        getMessageInfo("Bearer " + getValueFromSharedPreferences(context,"CURRENT_USER_APP_KEY"));
        // Polling starts only when the fragment shown in the main container is a MessageFragment.
        if (Objects.requireNonNull(getFragmentManager()).findFragmentById(R.id.containerMain) instanceof MessageFragment) {
            getDataEveryTenSeconds();
        }
        // Scroll to the last message when the layout shrinks (e.g. the keyboard opens)
        recyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // True only when the list's height shrinks.
            if (bottom < oldBottom) {
                recyclerView.post(new ScrollToBottomRunnable(this));
            }
        });
    }

    private void getDataEveryTenSeconds() {
        // The runnable reposts itself, so it keeps firing every 10 seconds until onPause removes
        // it, and onResume posts it again. The first call comes 10 seconds after start, not at once.
        runnable = new Runnable() {
            @Override
            public void run() {
                getTenSecondMsg("Bearer " + getValueFromSharedPreferences(context,"CURRENT_USER_APP_KEY"));
                handler.postDelayed(this, 10000);
            }
        };
        handler.postDelayed(runnable, 10000);
    }

    private void getTenSecondMsg(String key) {
        // The poll result replaces the whole row list through the update path rather than being
        // appended.
        MessageManager.get_instance().msgLoadTenSeconds(key,context, new RestCallback.CommonInfoDelegate<MessageModel>() {
            @Override
            public void CallDidSuccess(MessageModel messageModel) {
                // The response list is reversed in place before grouping, so the item it holds
                // last becomes the first row.
                Collections.reverse(messageModel.getVIEW().getData());
                groupDataIntoHashMap(messageModel.getVIEW().getData(),"update");
            }
            @Override
            public void CallFailedWithError(String message) {
                showToast(context, "", message);
            }
        });
    }
    private void getMessageInfo(String key) {
        MessageManager.get_instance().messageInfo(key,context, new RestCallback.CommonInfoDelegate<MessageModel>() {
            @Override
            public void CallDidSuccess(MessageModel messageModel) {
                MessageFragment.this.messageModel = messageModel;
                // With no messages nothing is built here; the adapter is then created by the first
                // update, which comes from the poll or a send.
                if (!MessageFragment.this.messageModel.getVIEW().getData().isEmpty()){
                    Collections.reverse(MessageFragment.this.messageModel.getVIEW().getData());
                    MessageFragment.this.modelList.addAll(messageModel.getVIEW().getData());
                    groupDataIntoHashMap(MessageFragment.this.modelList,"insert");
                }
            }

            @Override
            public void CallFailedWithError(String message) {
                showToast(context, "", message);
            }
        });
    }
    private void setTextViewAnimation(){
       // Fades the floating date label from opaque to clear over 350 ms after an 1800 ms wait,
       // then hides it.
       AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setStartOffset(1800);
        fadeOut.setDuration(350);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dateTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Each onScrolled call installs a fresh animation, so while scrolling goes on the wait
        // starts over and the label stays visible.
        dateTv.setAnimation(fadeOut);
    }

    /**
     * Items are keyed by the string Dates.getDateStringDDMMYYYHHmm gives for their date, and
     * groups keep the order in which each key first appears. An item whose key occurred earlier
     * joins that earlier group even when other keys came in between: keys A, B, A give rows header
     * A, item 1, item 3, header B, item 2. Within a group, the LinkedHashSet keeps order and drops
     * items equal to one already there.
     */
    private void groupDataIntoHashMap(List<MessageModel.DataItem> dataItemList , String type) {
        LinkedHashMap<String, Set<MessageModel.DataItem>> groupedHashMap = new LinkedHashMap<>();
        for (MessageModel.DataItem dataItem : dataItemList) {
            String hashMapKey = String.valueOf(Dates.getDateStringDDMMYYYHHmm(dataItem.getDate()));
            if (groupedHashMap.containsKey(hashMapKey)) {
                groupedHashMap.get(hashMapKey).add(dataItem);
            } else {
                Set<MessageModel.DataItem> list = new LinkedHashSet<>();
                list.add(dataItem);
                groupedHashMap.put(hashMapKey, list);
            }
        }
        generateListFromMap(groupedHashMap,type);
    }

    private List<ListObject> generateListFromMap(LinkedHashMap<String, Set<MessageModel.DataItem>> groupedHashMap, String type) {
        // An update rebuilds the rows from scratch; an insert appends to whatever rows are already
        // there.
        if (type.equalsIgnoreCase("update")) {
            consolidatedList.clear();
        }
        // Each group yields one DateObject header row followed by its message rows, so three items
        // under two keys give five rows.
        for (String date : groupedHashMap.keySet()) {
            DateObject dateObject = new DateObject();
            dateObject.setDate(date);
            consolidatedList.add(dateObject);
            for (MessageModel.DataItem dataItem : Objects.requireNonNull(groupedHashMap.get(date))) {
                ChatModelObject generalItem = new ChatModelObject();
                generalItem.setDataItem(dataItem);
                consolidatedList.add(generalItem);
            }
        }
        if (type.equalsIgnoreCase("insert")) {
            // stackFromEnd fills the view from the bottom, so the list's last row sits at the
            // bottom edge.
            linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            messageAdapter = new MessageAdapter(consolidatedList);
            recyclerView.setAdapter(messageAdapter);
            // After the first build the whole conversation is fetched again and rebuilt through
            // the update path, which also scrolls to the last row.
            updateMessageInfo("Bearer " + getValueFromSharedPreferences(context,"CURRENT_USER_APP_KEY"));
        } else {
            // No adapter yet when the conversation was empty at first load
            if (messageAdapter == null) {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setStackFromEnd(true);
                recyclerView.setLayoutManager(linearLayoutManager);
                messageAdapter = new MessageAdapter(consolidatedList);
                recyclerView.setAdapter(messageAdapter);
            }
            // The same list instance is passed back, so in effect this call triggers
            // notifyDataSetChanged.
            messageAdapter.setDataChange(consolidatedList);
        }
        recyclerViewScrollListener(consolidatedList);
        return consolidatedList;
    }

    private void recyclerViewScrollListener(List<ListObject> consolidatedList) {
        // Each rebuild of the list comes here, so the listener of the last one is replaced.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The label follows the row at the top edge; when a header row is on top, the
                // label keeps its last state.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem != RecyclerView.NO_POSITION && consolidatedList.get(firstVisibleItem) instanceof ChatModelObject){
                    ChatModelObject chatModelObject = (ChatModelObject) consolidatedList.get(firstVisibleItem);
                    // An empty date hides the label instead of being parsed.
                    if (!chatModelObject.getDataItem().getDate().isEmpty()) {
                        dateTv.setVisibility(View.VISIBLE);
                        // The date string is turned into a Date for the today and yesterday
                        // checks; any other day is shown as formatted by Dates.getDate.
                        if (DateUtils.isToday(Dates.getStringToDateYMD(chatModelObject.getDataItem().getDate()).getTime())){
                            dateTv.setText("Today");
                        }else if(Dates.isYesterday(Dates.getStringToDateYMD(chatModelObject.getDataItem().getDate()))){
                            dateTv.setText("Yesterday");
                        } else dateTv.setText(Dates.getDate(chatModelObject.getDataItem().getDate()));
                        setTextViewAnimation();
                    }else dateTv.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The field is cleared even when the text is only whitespace, but only non-empty text is
        // sent.
        String messageText = msgEdt.getText().toString().trim();
        msgEdt.setText("");
        if (!messageText.isEmpty()){
            JsonObject jsonObject = new JsonObject();
            // The request body is a JSON object with the fields type and message, and type is
            // always "3" here.
            jsonObject.addProperty("type","3");
            jsonObject.addProperty("message",messageText);
            sendMessage("Bearer " + getValueFromSharedPreferences(context,"CURRENT_USER_APP_KEY"),jsonObject);
        }
    }

    private void sendMessage(String key, JsonObject jsonObject) {
        MessageManager.get_instance().sendMessage(key,context,jsonObject, new RestCallback.CommonInfoDelegate<MessageModel>() {
            @Override
            public void CallDidSuccess(MessageModel model) {
                // The reply model is not read; the whole conversation is fetched again so the sent
                // message appears through a rebuild.
                updateMessageInfo("Bearer " + getValueFromSharedPreferences(context,"CURRENT_USER_APP_KEY"));
            }

            @Override
            public void CallFailedWithError(String message) {
                showToast(context, "", message);
            }
        });
    }

    private void updateMessageInfo(String key) {
        MessageManager.get_instance().messageInfo(key,context, new RestCallback.CommonInfoDelegate<MessageModel>() {
            @Override
            public void CallDidSuccess(MessageModel messageModel) {
                Collections.reverse(messageModel.getVIEW().getData());
                groupDataIntoHashMap(messageModel.getVIEW().getData(),"update");
                // generateListFromMap has created the adapter by this point even if it was null,
                // so the count reflects the rebuilt rows.
                recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
            @Override
            public void CallFailedWithError(String message) {
                showToast(context, "", message);
            }
        });
    }


    /**
     * Adapter over the flat row list; the type of each row decides which of the three holders
     * shows it.
     */
    static class MessageAdapter extends RecyclerView.Adapter {
        private List<ListObject> listObjects;
        private MessageModel.DataItem dataItem;
        public MessageAdapter(List<ListObject> listObjects) {
            this.listObjects = listObjects;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View types are as returned by getItemViewType.
            View view = null;
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A view type other than the three handled leaves viewHolder null, and requireNonNull
            // then throws a NullPointerException.
            switch (viewType) {
                case ListObject.TYPE_DATE: //for header view
                    view = inflater.inflate(R.layout.list_header_date, parent, false);
                    viewHolder = new DateViewHolder(view);
                    break;
                case ListObject.TYPE_GENERAL_RIGHT: //for sent message layout
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_send,parent,false);
                    viewHolder = new SendMsgViewHolder(view);
                    break;
                case ListObject.TYPE_GENERAL_LEFT: //for received message layout
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_receive,parent,false);
                    viewHolder = new ReceiveMsgViewHolder(view);
                    break;
            }
            return Objects.requireNonNull(viewHolder);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each case casts the row to the class its type implies; a row whose type and class
            // disagree throws a ClassCastException.
            switch (holder.getItemViewType()) {
                case ListObject.TYPE_DATE:
                    DateObject dateModel = (DateObject) listObjects.get(position);
                    DateViewHolder dateViewHolder = (DateViewHolder) holder;
                    dateViewHolder.bind(dateModel.getDate());
                    break;
                case ListObject.TYPE_GENERAL_RIGHT:
                    ChatModelObject chatModelObjectR = (ChatModelObject) listObjects.get(position);
                    SendMsgViewHolder sendMsgViewHolder = (SendMsgViewHolder) holder;
                    sendMsgViewHolder.bind(chatModelObjectR.getDataItem());
                    break;
                case ListObject.TYPE_GENERAL_LEFT:
                    ChatModelObject chatModelObjectL = (ChatModelObject) listObjects.get(position);
                    ReceiveMsgViewHolder msgViewHolder = (ReceiveMsgViewHolder) holder;
                    msgViewHolder.bind(chatModelObjectL.getDataItem());
                    break;
            }
        }

        public ListObject getItem(int position) {
            return listObjects.get(position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            if (listObjects != null) {
                return listObjects.size();
            }

            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            ListObject listObject = listObjects.get(position);
            return listObject.getType("0");
        }
        /**
         * Swaps in the given list and redraws every row.
         */
        public void setDataChange(List<ListObject> tempList) {
            listObjects = tempList;
            notifyDataSetChanged();
        }
        /**
         * Copies the entities into the current list in place instead of swapping the reference.
         */
        public void updateData(List<ListObject> entities) {
            listObjects.clear();
            listObjects.addAll(entities);
            notifyDataSetChanged();
        }


        static class SendMsgViewHolder extends RecyclerView.ViewHolder{
            private TextView message,date;

            public SendMsgViewHolder(@NonNull View itemView) {
                super(itemView);
                message = itemView.findViewById(R.id.sMessage);
                date = itemView.findViewById(R.id.sMsgDate);
            }
            /**
             * Sent rows show the text and its time of day, with no sender name.
             */
            public void bind(MessageModel.DataItem dataItem) {
                message.setText(dataItem.getMessage());
                setDate(date,dataItem);

            }
        }

        static class ReceiveMsgViewHolder extends RecyclerView.ViewHolder {
            private TextView userName,message,date;

            public ReceiveMsgViewHolder(@NonNull View itemView) {
                super(itemView);
                userName = itemView.findViewById(R.id.rMsgName);
                message = itemView.findViewById(R.id.rMessage);
                date = itemView.findViewById(R.id.rMsgDate);
            }
            /**
             * Received rows also show the sender's name from getUser.
             */
            public void bind(MessageModel.DataItem dataItem) {
                userName.setText(dataItem.getUser());
                message.setText(dataItem.getMessage());
                setDate(date,dataItem);
            }
        }

        static class DateViewHolder extends RecyclerView.ViewHolder {
            private TextView dateText;
            public DateViewHolder(View headerView) {
                super(headerView);
                dateText = headerView.findViewById(R.id.headerDate);
            }
            /**
             * text should match "dd - MMM, yyyy". If parsing fails, the text is shown as it is.
             */
            public void bind(String text) {
                try {
                    // SimpleDateFormat uses the default locale, so month names in the text must be
                    // in that locale's language.
                    DateFormat df = new SimpleDateFormat("dd - MMM, yyyy");
                    Date dateTime = df.parse(text);
                    // The parsed header has no time part, so only its day decides between Today,
                    // Yesterday and the raw text.
                    if (DateUtils.isToday(dateTime.getTime())){
                        dateText.setText("Today");
                    }else if(Dates.isYesterday(dateTime)){
                        dateText.setText("Yesterday");
                    }else dateText.setText(text);
                } catch (ParseException e) {
                    e.printStackTrace();
                    dateText.setText(text);
                }
            }
        }
    }
    /**
     * Shared by both message holders, this shows only the time of day from a "yyyy-MM-dd HH:mm"
     * string in 12-hour form: hour 14 and minute 05 become "02:05 PM", and hour 00 becomes 12 AM.
     * The AM/PM text follows the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    static void setDate(TextView view,MessageModel.DataItem dataItem){
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // parse(String) reads from the start and ignores trailing text, so a value with
            // seconds still parses; a value it cannot read leaves the time empty.
            Date date = df.parse(dataItem.getDate());
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            view.setText(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            view.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling goes on where populateData started it; the removal keeps it to one post.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in front; onResume posts it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when the view is torn down so that it does not stay open over
        // the next screen.
        hideKeyboard();
    }
    public void hideKeyboard() {
        // requireNonNull throws if the fragment is detached; with no focused view there is no
        // window token, and nothing is done.
        View view = Objects.requireNonNull(getActivity()).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
