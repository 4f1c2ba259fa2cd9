/*
 * Searches the messages of one conversation and lists the matches. onCreate reads the conversation
 * id, type, name and portrait from the intent. Each edit of the search box then schedules a search
 * 300 ms later. The view model runs the query, and its LiveData feeds updateData, which either
 * fills the adapter or shows an empty-result text with the keyword highlighted. Tapping a result
 * opens the conversation and passes the message's sent time. The keyword lives in searchKeyWord,
 * which the text watcher, search, updateData and the saved instance state all share.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.window.adapter.UserChatSearchMsgAdapter;
import cn.talreren.shop.window.model.SearchModel;
import cn.talreren.shop.window.model.UserChatSearchMessageModel;
import cn.talreren.shop.window.viewholder.listener.OnSearchUserChatMsgItemClickListener;
import cn.talreren.shop.window.vm.SearchViewModel;
import cn.talreren.shop.window.widget.ClearAndAnimaEditText;

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class UserChatSearchMsgActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserChatSearchMsgActivity";
    private UserChatSearchMsgAdapter adapter;
    private TextView cancelTv;
    private ClearAndAnimaEditText searchEt;
    private TextView emptyTv;
    private SearchViewModel searchViewModel;
    private String userName;
    private String userHeaderUrl;
    private Conversation.ConversationType conversationType;
    private String friendId;
    /**
     * Last keyword searched; updateData builds the empty-result text from it, so it must be set
     * before any result arrives.
     */
    protected String searchKeyWord;
    private RecyclerView msgRv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_user_chat_search_msg);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        friendId = intent.getStringExtra("target_id");
        // Cast from a Serializable extra; it stays null when the extra is missing, and then search
        // sends no query.
        conversationType = (Conversation.ConversationType) intent.getSerializableExtra("conversation_type");
        userName = intent.getStringExtra("chat_name");
        userHeaderUrl = intent.getStringExtra("chat_portrait");
        // The retained view model gives its last list back on recreation: its keyword comes back too.
        if (savedInstanceState != null) {
            searchKeyWord = savedInstanceState.getString("search_key_word");
        }
        initView();
        // Runs after the keyword is restored and after initView, because its observer may deliver
        // a result at once and updateData reads both searchKeyWord and the views.
        initViewModel();
    }

    private void initView(){
        cancelTv = findViewById(R.id.cancel_tv);
        searchEt = findViewById(R.id.search_et);
        msgRv = findViewById(R.id.msg_rv);
        emptyTv = findViewById(R.id.empty_tv);
        searchEt.setNeverShowClearDrawable(false);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                MLog.i(TAG,"afterTextChanged Editable = "+s);
                // Each edit posts its own runnable and none is cancelled, so typing "ab" schedules
                // two searches, each about 300 ms after its keystroke; s.toString() is called when
                // the runnable runs, not when it is posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchKeyWord = s.toString();
                        // An empty field sends no search, so deleting all the text leaves the last
                        // results on screen.
                        if(!TextUtils.isEmpty(searchKeyWord)){
                            search(searchKeyWord);
                        }
                    }
                }, 300);
            }
        });
        cancelTv.setOnClickListener(this);
        adapter = new UserChatSearchMsgAdapter(new OnSearchUserChatMsgItemClickListener() {
            @Override
            public void onMessageRecordClick(UserChatSearchMessageModel userChatSearchMessageModel) {
                Message message = userChatSearchMessageModel.getData();
                Bundle bundle = new Bundle();
                bundle.putString("title", userChatSearchMessageModel.getName());
                // The result's name goes under title and the message's sent time under indexTime,
                // for the conversation screen to use.
                bundle.putLong("indexTime", message.getSentTime());
                RouteUtils.routeToConversationActivity(UserChatSearchMsgActivity.this, message.getConversationType(), message.getTargetId(), bundle);
            }
        });
        msgRv.setLayoutManager(new LinearLayoutManager(this));
        msgRv.setAdapter(adapter);
    }

    public void search(String searchWord) {
        // An empty keyword empties the adapter through clear(), but the method does not return
        // there, so the view model is still asked whenever the id and type are present.
        searchKeyWord = searchWord;
        if (TextUtils.isEmpty(searchKeyWord)) {
            clear();
        }
        if(searchViewModel != null && !TextUtils.isEmpty(friendId) && conversationType != null){
            searchViewModel.searchMessage(friendId, conversationType, userName, userHeaderUrl, searchKeyWord);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putString("search_key_word", searchKeyWord);
    }

    private void initViewModel(){
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        searchViewModel.getMessageSearch().observe(this, new Observer<List<SearchModel>>() {
            @Override
            public void onChanged(List<SearchModel> searchModels) {
                updateData(searchModels);
            }
        });
    }

    public void clear(){
        adapter.updateData(new ArrayList<SearchModel>());
    }

    public void updateData(List<SearchModel> recordList) {
        // Null and empty lists are handled alike: the list is hidden and the empty text takes its
        // place.
        if(recordList == null || recordList.size() == 0){
            emptyTv.setVisibility(View.VISIBLE);
            String emptyString = String.format(getString(R.string.search_empty), searchKeyWord);
            // The span covers the first occurrence of the keyword in the formatted text; for "No
            // results for abc" with keyword "abc", start is 15 and end is 18.
            int start = emptyString.indexOf(searchKeyWord);
            int end = start + searchKeyWord.length();
            emptyTv.setText(CharacterParser.getSpannable(emptyString, start, end));
            msgRv.setVisibility(View.GONE);
            return;
        }
        emptyTv.setVisibility(View.GONE);
        msgRv.setVisibility(View.VISIBLE);
        if(adapter != null){
            adapter.updateData(recordList);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cancel_tv){
            finish();
        }
    }
}
