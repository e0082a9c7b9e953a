/*
 * Shows a fixed set of question and answer pairs in an expandable list, where each question is a
 * group with exactly one answer child. onCreateView inflates the layout, fills questionList and
 * questionAnswerMap through addFAQElement, and only then calls createFAQList. That order matters
 * because the adapter reads both collections and the list view is looked up inside myView.
 * Expanding a question collapses every other group, so at most one answer is open at a time.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsario.basemarkgpu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrequentlyAskedQuestions extends Fragment {
    public static final String title = "FAQ";
    /**
     * Questions in insertion order; this list, not the map, fixes the group positions and the
     * group count. It stays null until the first addFAQElement call.
     */
    private List<String> questionList = null;
    /**
     * Answer per question, keyed by the exact question text, so adding the same question again
     * replaces its answer rather than adding a row.
     */
    private Map<String, String> questionAnswerMap = null;
    private View myView;


    public static FrequentlyAskedQuestions newInstance() {
        return new FrequentlyAskedQuestions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because createFAQList finds the expandable list view through myView.
        myView = inflater.inflate(R.layout.frequently_asked_questions, container, false);

        addFAQElement("Can I use Selsario GPU for commercial purposes.","Only with explicit license from Selsario. The free version is designed for individuals. Corporations should contact Selsario for custom license.");
        addFAQElement("I'm a journalist. Can I use Selsario GPU for free?","If you're with the press, we'd be delighted to offer you a Media build, free of charge. This version does not enforce sending test results to Power Board, which might help you fully honor embargoes while producing product reviews.");
        addFAQElement("Test runs and looks correct, but I didn't receive a score.","The free version of Selsario GPU requires internet connection to submit scores to Power Board. The Media build does not enforce submissions of tests.");
        addFAQElement("Can I compare scores between phones and laptops.","Offscreen with Medium on phone and \"Medium\" on laptop runs exactly same workload and results can be directly compared. However for a more realistic comparison, we recommend using Custom test with \"Z-Prepass\" enabled.");
        addFAQElement("Can I compare my Vulkan score with that for OpenGL?","Yes, workloads are same between all API's, with the only difference being the rendering backend. Any differences in scores appear due to driver differences.");
        addFAQElement("I can't click \"Vulkan\" button.","This indicates that your device does not offer support for the Vulkan API.");

        // Runs after every addFAQElement call; getGroupCount reads questionList directly, and that
        // list is null until the first entry is added.
        createFAQList();

        return myView;
    }

    private void createFAQList() {
        // The adapter reads the fragment's collections directly, and observer registration does
        // nothing, so the list sees the data only when it asks for counts and views.
        ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getGroupCount() {
                return questionList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Each question has a single answer row.
                return 1;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return questionList.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                // The answer is found through the question text at that group position;
                // childPosition is ignored because each group has exactly one child.
                String question = questionList.get(groupPosition);
                String answer = questionAnswerMap.get(question);
                return answer;
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Positions double as ids, which stay stable here because the entries never change
                // once the list is built.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // A recycled row is reused when one is passed in, and faq_group is inflated only
                // when convertView is null.
                View rowView = convertView;
                if (rowView == null) {
                    // requireContext throws if the fragment is no longer attached to a context.
                    LayoutInflater inflater = (LayoutInflater) requireContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.faq_group, parent, false);
                }

                String question = questionList.get(groupPosition);
                TextView textView = rowView.findViewById(R.id.faqQuestionText);
                textView.setText(question);

                return rowView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                View rowView = convertView;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) requireContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.faq_item, parent, false);
                }

                // Goes through getChild so that the answer lookup lives in one place.
                String answerText = (String)getChild(groupPosition, childPosition);
                TextView textView = rowView.findViewById(R.id.faqAnswerText);
                textView.setText(answerText);

                return rowView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Answer rows are not selectable, so tapping an answer does nothing.
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public void onGroupExpanded(int groupPosition) {

            }

            @Override
            public void onGroupCollapsed(int groupPosition) {

            }

            @Override
            public long getCombinedChildId(long groupId, long childId) {
                return 0;
            }

            @Override
            public long getCombinedGroupId(long groupId) {
                return 0;
            }
        };

        final ExpandableListView expandableListView = myView.findViewById(R.id.faqExpandableListView);
        // Passing null removes the default expand and collapse arrow.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(expandableListAdapter);
        // Collapses every group except the newly expanded group i; for example, with 6 questions,
        // expanding group 2 collapses groups 0, 1, 3, 4 and 5.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                int count = questionList.size();
                for (int j=0;j<count;j++) {
                    if (j != i) {
                        expandableListView.collapseGroup(j);
                    }
                }
            }
        });
    }

    /**
     * Creates both collections lazily on first use. A repeated question keeps its first position
     * in the list, but its answer is overwritten: adding Q with answer A and then Q with answer B
     * shows one Q row that answers B.
     */
    private void addFAQElement(String question, String answer) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        if (questionAnswerMap == null) {
            questionAnswerMap = new HashMap<>();
        }
        if (!questionList.contains(question)) {
            questionList.add(question);
        }

        questionAnswerMap.put(question, answer);
    }
}
