/*
 * Walks a question tree that is fetched one step at a time. onCreate requests the issue list.
 * Tapping an issue requests the step its yes id names, and each later yes or no answer requests
 * the next step. Both kinds of reply land in onFetchCompleted, which tells them apart by task id.
 * Answer steps also fill answerServices, which is copied into Constants.selectedServices when the
 * user responds on that page. The loader's visibility serves as the in-flight flag, and
 * pagesToKeep carries the page count from the request to its reply.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.IssuesAdapter;
import com.talriren.app.adapters.QuestionnairePagerAdapter;
import com.talriren.app.fragments.FaultResultFragment;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.IssueItem;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Fault finding: the top issues (GetIssues), then one yes/no question per page, each answer
 * fetching the step its "yes" or "no" id points to (GetAnswer), until an answer step, whose
 * text (the likely problem) and services are shown in FaultResultFragment.
 */
public class FaultFindActivity extends AppCompatActivity implements OnFetchCompletedListener,
        IssuesAdapter.ItemClickListener, QuestionnairePagerAdapter.OnResponseListener {

    /**
     * Top-level issues shown in rvIssues, refilled in place on each GetIssues reply.
     */
    private List<IssueItem> issues = new ArrayList<>();
    /**
     * Pages of the question pager: one for each step answered so far, plus the current step. It is
     * cut down to pagesToKeep before each new step is appended.
     */
    private List<IssueItem> questions = new ArrayList<>();
    /**
     * Services of the most recent answer step; replaced only when an answer step arrives.
     */
    private List<SubServiceItem> answerServices = new ArrayList<>();
    private String language;
    /**
     * Written when a GetAnswer request is sent and read when its reply arrives. Only one value is
     * ever pending, because makeAnswerRequest refuses to start while the loader is visible.
     */
    private int pagesToKeep;
    private IssuesAdapter issuesAdapter;
    private RecyclerView rvIssues;
    private ViewPager questionPager;
    private LinearLayout pLoader;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for toIssueItem, which chooses the Arabic question text when this is "ar".
        language = new TinyDB(getApplicationContext()).getString("language", "en");
        if (language.equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_fault_find);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_fault_find);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        pLoader = (LinearLayout) findViewById(R.id.pLoader);
        questionPager = (ViewPager) findViewById(R.id.questionPager);
        rvIssues = (RecyclerView) findViewById(R.id.rvIssues);
        rvIssues.setLayoutManager(new LinearLayoutManager(this));
        issuesAdapter = new IssuesAdapter(this, issues, this);
        rvIssues.setAdapter(issuesAdapter);

        // Only the issue list loads at start; no question is requested until the user taps an
        // issue.
        makeIssuesRequest();
    }

    private void makeIssuesRequest() {
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            pLoader.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("client_token", new AppUtils(getApplicationContext()).getToken());
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetIssues", Constants.TASK_GET_ISSUES)
                    .executeRequest("GetIssues");
        }
    }

    /**
     * The pages after the first keep ones are replaced by the step that arrives.
     */
    private void makeAnswerRequest(String id, int keep) {
        // A visible loader means a request is already in flight, so taps made in the meantime are
        // dropped, not queued.
        if (pLoader.getVisibility() == View.VISIBLE) return;
        // An empty yes or no id marks a branch with no next step; optString produces "" when the
        // field is missing.
        if (id == null || id.isEmpty()) {
            Toast.makeText(this, R.string.no_fault_solution, Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            pLoader.setVisibility(View.VISIBLE);
            // Stored only when the request will actually be sent; with no network, the earlier
            // value stays.
            pagesToKeep = keep;
            HashMap<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("client_token", new AppUtils(getApplicationContext()).getToken());
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetAnswer", Constants.TASK_GET_ANSWER)
                    .executeRequest("GetAnswer");
        }
    }

    /**
     * Converts one step object. The Arabic text is used only when the language is "ar" and that
     * field is non-empty; otherwise question is used. A missing type defaults to "question", and a
     * missing id becomes 0 through optInt.
     */
    private IssueItem toIssueItem(JSONObject step) {
        IssueItem item = new IssueItem();
        item.setId(step.optInt("id"));
        String arabic = step.optString("arabic");
        item.setQuestion(language.equals("ar") && !arabic.isEmpty() ? arabic : step.optString("question"));
        item.setYes(step.optString("yes"));
        item.setNo(step.optString("no"));
        item.setTypeString(step.optString("type", "question"));
        return item;
    }

    @Override
    public void onClick(IssueItem issueItem, int position) {
        // An issue tap follows its yes id with keep 0, so the pager is rebuilt from the new step
        // alone.
        makeAnswerRequest(issueItem.getYes(), 0);
    }

    @Override
    public void onResponded(boolean answer, View view) {
        // The answer always applies to the page on screen, which need not be the last page if the
        // user swiped back.
        int current = questionPager.getCurrentItem();
        IssueItem item = questions.get(current);
        // An answer step ends the tree: its question text holds the result. answerServices, filled
        // when that step arrived, replaces the global selection before the result dialog opens.
        if (item.getType() == AppUtils.ISSUE_TYPE.answer) {
            Constants.selectedServices.clear();
            Constants.selectedServices.addAll(answerServices);
            FaultResultFragment.newInstance(item.getQuestion()).show(getFragmentManager(), "FaultResultFragment");
        } else {
            // For example, answering no on page index 2 requests the no id with keep 3: pages 0 to
            // 2 stay and the new step becomes page 3. Answering on a page the user swiped back to
            // drops every page after it.
            makeAnswerRequest(answer ? item.getYes() : item.getNo(), current + 1);
        }
    }

    @Override
    public void onFetchCompleted(int code, String result, int task) {
        // Cleared before any check, which also lets makeAnswerRequest accept the next tap.
        pLoader.setVisibility(View.GONE);
        if (code != Constants.SUCCESS) {
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            switch (task) {
                case Constants.TASK_GET_ISSUES:
                    // getJSONArray throws if details is missing, and the catch below then reports
                    // a server error.
                    JSONArray details = json.getJSONArray("details");
                    issues.clear();
                    for (int i = 0; i < details.length(); i++) {
                        issues.add(toIssueItem(details.getJSONObject(i)));
                    }
                    issuesAdapter.notifyDataSetChanged();
                    break;
                case Constants.TASK_GET_ANSWER:
                    // For GetAnswer, details is a single step object, not an array.
                    JSONObject step = json.getJSONObject("details");
                    IssueItem item = toIssueItem(step);
                    if (item.getType() == AppUtils.ISSUE_TYPE.answer) {
                        answerServices.clear();
                        JSONArray services = step.optJSONArray("services");
                        // The null check in the loop condition skips an absent services array.
                        // getString throws if a service lacks cuisine_name or cuisine_id; then no
                        // page is added and answerServices keeps only the services read before the
                        // error.
                        for (int i = 0; services != null && i < services.length(); i++) {
                            JSONObject service = services.getJSONObject(i);
                            answerServices.add(new SubServiceItem(service.getString("cuisine_name"),
                                    service.getString("cuisine_id")));
                        }
                    }
                    // Drops pages past pagesToKeep. For example, 5 pages with pagesToKeep 2 leave
                    // pages 0 and 1, and the new step is then added as page 2.
                    while (questions.size() > pagesToKeep) {
                        questions.remove(questions.size() - 1);
                    }
                    questions.add(item);
                    // A new adapter is set instead of notifying the old one, so the pager rebuilds
                    // every page from the trimmed list.
                    questionPager.setAdapter(new QuestionnairePagerAdapter(this, questions, this));
                    questionPager.setCurrentItem(questions.size() - 1);
                    // The first step switches the screen from the issue list to the pager; later
                    // steps repeat these calls with no further effect.
                    rvIssues.setVisibility(View.GONE);
                    questionPager.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the pager returns to the issue list without clearing questions; the next issue
        // tap resets the pager with keep 0.
        if (questionPager.getVisibility() == View.VISIBLE) {
            questionPager.setVisibility(View.GONE);
            rvIssues.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
