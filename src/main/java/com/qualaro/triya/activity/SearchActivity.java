/*
 * Lets the user enter a search term by typing it, by picking a previous search from a list, or by
 * speaking it, then hands the term to SearchResultsActivity. onCreate wires up the views and loads
 * the stored search history into the list. Typed, picked and spoken terms all end up in the text
 * box. searchFor records a term, starts the results screen and logs an analytics event. The
 * database helper created in onCreate is shared by every later call, so onCreate must run first.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaro.triya.R;
import com.qualaro.triya.adapter.SearchAdapter;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.AnalyticsTracker;

import java.util.List;

public class SearchActivity extends AppCompatActivity {
    NotificationDbHelper session;
    EditText searchText;
    ImageView micButton;
    FrameLayout backButton;
    /**
     * Search history shown in the list; item clicks index into this same list by position, so it
     * must match the adapter's items.
     */
    List<String> suggestions;
    ListView searchList;
    SearchAdapter searchAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        micButton = (ImageView) findViewById(R.id.mic);
        searchText = (EditText) findViewById(R.id.search_text);
        backButton = (FrameLayout) findViewById(R.id.ripple_action_back);

        session = new NotificationDbHelper(SearchActivity.this);
        searchList = (ListView) findViewById(R.id.search_lists);
        searchAdapter = new SearchAdapter(SearchActivity.this);

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 1234 is checked again in onActivityResult. Any exception while
                    // starting the recognizer, such as no app handling the intent, shows a toast
                    // instead.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Speak the search term(s)...");
                    startActivityForResult(intent, 1234);
                } catch (Exception e) {
                    // Speech recognition is not supported
                    Toast.makeText(SearchActivity.this, "Your device does not Support Voice Recognition feature",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

       searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               // Returns true only for the keyboard's search action, and only when the database
               // opens. Any other action, or a failed open, returns false so the default editor
               // handling still runs.
               boolean handled = false;
               if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                   if(session.openDatabase()) {
                       searchFor(v.getText().toString().trim());
                       handled = true;
                   }
               }
               return handled;
           }
       });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The listener below reads this field at click time, so each position maps to the history
        // entry loaded here.
        suggestions = loadSuggestions();
        searchAdapter.setItems(suggestions);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry is written into the box first, so the searched text and the
                // visible text match.
                searchText.setText(suggestions.get(position));
                searchFor(searchText.getText().toString().trim());
            }
        });


        searchList.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Terms of one character or less are ignored, including a blank one after the callers trim it.
     * For "Red Shoes" the title stays "Red Shoes" while the keyword becomes "red shoes". The
     * search is saved to history before the results screen starts.
     */
    public void searchFor(String searchValue) {
        if(searchValue.length() > 1){
            CartRepository.saveSearch(searchValue, 1, session);
            Intent intent = new Intent(SearchActivity.this, SearchResultsActivity.class);
            intent.putExtra("toolbarTitle", searchValue.trim());
            intent.putExtra("keyword", searchValue.trim().toLowerCase());


            startActivity(intent);
            AnalyticsTracker.trackProductSearch(searchValue);
        }
    }

    /**
     * Asks for history with an empty filter string. If the database does not open, the field keeps
     * its current value, which is null on the first call from onCreate.
     */
    public List<String> loadSuggestions() {
        if(session.openDatabase()) {
           suggestions = CartRepository.loadSearchHistory("",session);
        }
        return suggestions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the speech request code with a successful result. The first recognition
        // result fills the text box without starting a search, so the user still confirms with the
        // search key. Exceptions here, such as an empty result list, are printed.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            try{
                super.onActivityResult(requestCode, resultCode, data);
                List<String> results = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                searchText.setText(results.get(0));
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }
}
