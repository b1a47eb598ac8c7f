/*
 * Shows a paged, sortable list of shop products for a category, a tag or a typed search, and opens
 * a product's detail screen when a row is tapped. Every fetch goes through requestData, which
 * stores the request string and runs a cAsyncTask that reports back to onTaskCompleted.
 * processAnswer then splits the reply, and catAndItemProcessing replaces or extends the product
 * JSON and rebuilds the list adapter. The shared fields offset, sortby, sortdirection and
 * searchKey are read whenever a request string is built, so the sort listeners and doSearch reset
 * offset to 0 and endOfList to false first. Scrolling to the bottom increments offset to fetch the
 * next page, and the progress bar's visibility doubles as the guard against overlapping page
 * loads.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.pid101815.adapters.ProductAdapter2;
import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;
import com.application.pid101815.models.Product;
import com.application.pid101815.parsers.ProductJSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsListActivity extends ListActivity implements OnTaskCompleted {
    ListView lv;
    /**
     * Holds every page received since offset was last 0, joined together; the whole array is
     * parsed again on each reply.
     */
    JSONArray productsArray;
    List<String> categories = new ArrayList<>();
    /**
     * Replaced with the freshly parsed list on each successful reply, so click positions line up
     * with the rows of the current adapter.
     */
    List<Product> productList = new ArrayList<>();
    /**
     * Category id from the launching intent; 0 means no category, and search requests always send
     * 0.
     */
    int cid = 0;
    /**
     * Page index sent with each request, not an item count; it is incremented by the scroll
     * listener and reset to 0 for a new sort or search.
     */
    int offset = 0;
    int sortby = 0;
    int sortdirection = 0;
    String[] sortList;
    String[] sortDir;
    /**
     * Holds the search text as sent in the query string; an empty value means list mode rather
     * than search mode.
     */
    String searchKey = "";
    /**
     * The complete string of the latest request, sent again by the error dialog's retry button.
     */
    String lastRequest = "";
    /**
     * Tag id from the intent; a value above 0 selects tag requests, which carry no sort field.
     */
    int sTag = 0;
    boolean catsLoaded = false;
    Spinner spSort;
    Spinner spSortDir;
    int spinnerindex = 0;
    Handler handler;
    Runnable runnable;
    ArrayList<CatNameId> catNameIdArray = new ArrayList<>();
    /**
     * Set when a later page comes back empty; the scroll listener then only shows a toast instead
     * of fetching.
     */
    boolean endOfList = false;
    /**
     * True while the sort-field spinner is the active one and false for the direction spinner;
     * doItemSelect and SortDirAdapter read it to know which one to update.
     */
    boolean spStat = true;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Toolbar toolbar;
    NavigationView navigationView;
    Functions functions;
    HashMap<String, String> userInfo;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRtlIfSupported() {
        // Layout direction can only be set from API 17 on, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        functions = new Functions(ProductsListActivity.this);

        TextView title = (TextView) findViewById(R.id.tv_title_head);
        ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
        ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
        ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // This toggle refreshes which navigation menu items are visible on every drawer state
        // change; it is the instance passed to prepareView and synced in onPostCreate.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                functions.showHideMenuItems(navigationView);
            }
        };
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        Window window = this.getWindow();
        functions.prepareView(toolbar, navigationView, title, ibtn_search_head, ibn_cart_head,
                ibtn_show_drawer, navigationView, drawerLayout, tv_cart_count, actionBarDrawerToggle, window);

        // The id entry of this map is appended as uid to every request built in this class.
        userInfo = functions.getUserInfo();

        // get category or tag to list
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // search tag
            sTag = extras.getInt("sTag");

            cid = extras.getInt("cid");
            String cname = extras.getString("cname");
            // Names longer than 20 characters are cut: a 25-character name shows its first 20
            // characters followed by three dots.
            if(cname.length() > 20) {
                cname = cname.substring(0, 20) + "...";
            }
            title.setText(cname);
        } else {
            // Without extras there is no category or tag to list, so the screen closes.
            finish();
        }

        lv = getListView();
        lv.setOnScrollListener(onScrollListener());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getting pid id
                // Launching new screen
                Intent i = new Intent(getBaseContext(), SingleItemActivity.class);
                // sending Pid id to next activity
                int Pid = productList.get(position).getProduct_id();
                i.putExtra("Pid", Pid);
                startActivity(i);
            }
        });

        // The loading indicator goes on before the first request is chosen; the last branch turns
        // it off again because nothing is fetched there.
        Functions.showLoading(true);
        // getting all products in background thread
        if (cid != 0) {
            // A non-zero category id takes priority over a tag id; the search key is still empty
            // here, so this lists the whole category.
            requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + cid + "&offset=" + offset + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
        } else if (sTag > 0) {
            requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getATagItemsList&sid=" + Functions.sid + "&offset=" + offset + "&sortdir=" + sortdirection + "&stag=" + sTag + "&uid=" + userInfo.get("id"));
            // Tag requests send only the direction, so the sort controls are hidden.
            findViewById(R.id.card_view_sort).setVisibility(View.GONE);
        } else {
            Functions.showLoading(false);
            // With neither a category nor a tag, the screen starts as an empty search page with
            // the search bar open.
            findViewById(R.id.ll_search_container).setVisibility(View.VISIBLE);
        }

        // sort spinner
        DBHelper dbHelper = new DBHelper(this);

        // The position of each label is sent as the sort value and is also the index that
        // doItemSelect reads from a row's tag.
        sortList = dbHelper.shopSortOptions(this);
        spSort = (Spinner) findViewById(R.id.spinner2);
        spSort.setAdapter(new SortAdapter(this, sortList));

        sortDir = dbHelper.shopSortDir(this);
        spSortDir = (Spinner) findViewById(R.id.spinner3);
        spSortDir.setAdapter(new SortDirAdapter(this, sortDir));

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        };

        final EditText searchBox = (EditText) findViewById(R.id.searchBox);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // searchKey follows every edit, so paging and sort requests already use the
                // current text before the query is sent; the length check only cancels a doSearch
                // pending on handler.
                searchKey = Uri.encode(s.toString().trim());
                if (s.toString().trim().length() >= 3) {
                    handler.removeCallbacks(runnable);
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action runs the search; other actions return false so the default
                // editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The plain trimmed text replaces the value set in afterTextChanged, because
                    // doSearch applies URL encoding itself.
                    searchKey = searchBox.getText().toString().trim();
                    doSearch();
                    handled = true;
                    // hide softkeyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                }
                return handled;
            }
        });

        setColors();
    }

    private void setColors() {
        String color = functions.getThemeColor();
        // The three returned components are read as red, green and blue by Color.rgb to tint the
        // separator.
        int[] rgb = Functions.parseColor(color);

        findViewById(R.id.separator1).setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state is restored makes the toolbar's drawer icon match whether the
        // drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Bound from the layout: attaches the sort-field listener, marks that spinner active, then
     * opens its dropdown.
     */
    public void showSortSP(View view) {
        // Until this runs the spinner has no selection listener, so selections made before the
        // first tap send no request.
        spSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sortby = position;
                // A new sort restarts from the first page and clears the end-of-list flag so
                // paging works again.
                offset = 0; endOfList = false;

                // search request
                if (searchKey.length() > 0) {
                    requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + 0 + "&offset=" + offset + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
                } else {
                    // list request
                    requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + cid + "&offset=" + offset + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Set before the dropdown opens so doItemSelect and SortDirAdapter treat the sort-field
        // spinner as the active one.
        spStat = true;
        spSort.performClick();
    }

    /**
     * Same flow as showSortSP for the direction spinner; spStat false sends doItemSelect to
     * spSortDir.
     */
    public void showSortDrSP(View view) {
        spSortDir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sortdirection = position;
                offset = 0; endOfList = false;

                // search request
                if (searchKey.length() > 0) {
                    requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + 0 + "&offset=" + offset + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
                } else {
                    // list request
                    requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + cid + "&offset=" + offset + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spStat = false;
        spSortDir.performClick();
    }

    private void catAndItemProcessing(String sAnswer) {
        // parsing items answer
        try {
            // sAnswer must be a JSON object with a products array; a parse failure is only
            // printed, and the loading indicator is still turned off below.
            JSONObject productsJSON = new JSONObject(sAnswer);

            // Page 0 replaces the stored array and later pages are appended, so the list grows one
            // page per scroll.
            if (offset == 0) {
                productsArray = productsJSON.getJSONArray("products");
            } else {
                JSONArray newproductsArray = productsJSON.getJSONArray("products");
                productsArray = functions.concatArray(productsArray, newproductsArray);
            }

            // The whole joined array is parsed again and a new adapter is set, which resets the
            // list's scroll position.
            productList = ProductJSONParser.parseFeed(productsArray);
            if (productList != null) {
                ProductAdapter2 adapter = new ProductAdapter2(ProductsListActivity.this, R.layout.item_product2, productList);
                setListAdapter(adapter);
                // Moves the view back near the join between old and new rows: offset 2 gives 2 *
                // 15 - 3 = 27, three rows before row 30.
                getListView().setSelection((offset * 15) - 3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        catsLoaded = true;
        Functions.showLoading(false);
    }

    private void doSearch() {

        try {
            // URL-encodes the key for the query string; for example a space becomes a plus sign.
            searchKey = URLEncoder.encode(searchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty key sends nothing and leaves the current list as it is.
        if (searchKey.length() > 0) {
            offset = 0; endOfList = false;
            requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + 0 + "&offset=" + 0 + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
        }
    }

    /**
     * Bound from the layout: hides the search bar if it is shown, otherwise shows it and focuses
     * the search box.
     */
    public void showHideSearch(View view) {
        LinearLayout ll_search_container = (LinearLayout) findViewById(R.id.ll_search_container);
        if (ll_search_container.getVisibility() == View.VISIBLE) {
            ll_search_container.setVisibility(View.GONE);
        } else {
            ll_search_container.setVisibility(View.VISIBLE);
            findViewById(R.id.searchBox).requestFocus();
        }
    }

    public void doItemSelect(View view) {
        // Dropdown rows carry their index as a string tag set in the adapters' getView, so n is
        // the chosen position.
        int n = Integer.parseInt(view.getTag().toString());
        // The loading indicator is turned on only if n differs from the active spinner's current
        // position, and off otherwise.
        Functions.showLoading(n != (spStat ? spSort : spSortDir).getSelectedItemPosition());
        if (spStat) {
            // setSelection reaches the listener attached in showSortSP, which sends the request;
            // the text view beside the control shows the chosen label.
            spSort.setSelection(n);
            TextView tv = (TextView) findViewById(R.id.tv_sort_items);
            tv.setText(sortList[n]);
        } else {
            spSortDir.setSelection(n);
            TextView tv = (TextView) findViewById(R.id.tv_sortdr_items);
            tv.setText(sortDir[n]);
        }
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // With threshold 1, loading starts once the last row is visible: for 30 rows, a
                // last visible position of 29 satisfies 29 >= 29.
                int threshold = 1;
                int count = lv.getCount();

                // Acts only when scrolling stops and no request is running; requestData shows the
                // progress bar and onTaskCompleted hides it, so pages are fetched one at a time.
                if (scrollState == SCROLL_STATE_IDLE && findViewById(R.id.ll_progress_bar).getVisibility() != View.VISIBLE) {
                    if (lv.getLastVisiblePosition() >= count - threshold) {
                        // load the next page
                        if (endOfList) {
                            Toast.makeText(getBaseContext(), R.string.end_of_list, Toast.LENGTH_SHORT).show();
                        } else {
                            // offset moves forward before the reply arrives, so
                            // catAndItemProcessing appends the reply instead of replacing the
                            // list.
                            offset++;

                            // tag search
                            if (sTag > 0) {
                                requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getATagItemsList&sid=" + Functions.sid + "&offset=" + offset + "&sortdir=" + sortdirection + "&stag=" + sTag + "&uid=" + userInfo.get("id"));
                            } else {
                                // search request
                                if (searchKey.length() > 0) {
                                    requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + 0 + "&offset=" + offset + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
                                } else {
                                    // list of products request
                                    requestData("http://shop.example/mobile/m_requests.php?" + "app=yes&t=getACatItemsList&sid=" + Functions.sid + "&cid=" + cid + "&offset=" + offset + "&sort=" + sortby + "&sortdir=" + sortdirection + "&search=" + searchKey + "&uid=" + userInfo.get("id"));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Dropdown adapter for the sort-field spinner; getItem and getItemId return fixed values, so a
     * choice is tracked only by its position.
     */
    public class SortAdapter extends BaseAdapter {

        String[] mCounting;
        LayoutInflater inflator;

        public SortAdapter(Context context, String[] counting) {
            inflator = LayoutInflater.from(context);
            mCounting = counting;
        }

        @Override
        public int getCount() {
            return mCounting.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // Each call inflates a new row without reusing the view passed in.
            view = inflator.inflate(R.layout.spinner_with_rb, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_item);
            LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);

            // Both the row and its radio button carry the index as a tag, which doItemSelect
            // parses when either is tapped.
            ll_root.setTag(String.valueOf(i));
            rb.setTag(String.valueOf(i));
            rb.setChecked(false);
            // The radio mark follows sortby, the value sent with requests.
            if (sortby == i) {
                rb.setChecked(true);
            }

            tv.setText(mCounting[i]);
            return view;
        }
    }

    /**
     * Dropdown adapter for the direction spinner, built from the same row layout as SortAdapter.
     */
    public class SortDirAdapter extends BaseAdapter {

        String[] mCounting;
        LayoutInflater inflator;

        public SortDirAdapter(Context context, String[] counting) {
            inflator = LayoutInflater.from(context);
            mCounting = counting;
        }

        @Override
        public int getCount() {
            return mCounting.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            view = inflator.inflate(R.layout.spinner_with_rb, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_item);
            LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);

            ll_root.setTag(String.valueOf(i));
            rb.setTag(String.valueOf(i));
            rb.setChecked(false);
            // The value that marks the radio depends on spStat: sortby while the sort-field
            // spinner is active, sortdirection otherwise.
            if (spStat) {
                if (sortby == i) {
                    rb.setChecked(true);
                }
            } else {
                if (sortdirection == i) {
                    rb.setChecked(true);
                }
            }

            tv.setText(mCounting[i]);
            return view;
        }
    }

    class CatNameId {
        public int ocid;
        public int id;
        public int cid;
        public String cname;
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        // Runs each time the screen comes back to the foreground, so the cart count reflects
        // changes made on other screens.
        functions.viewCartBadge(tv_cart_count, this);
    }

    // Request progress
    private void requestData(String uri) {
        // A visible progress bar stops the scroll listener from starting another page until
        // onTaskCompleted hides it.
        findViewById(R.id.ll_progress_bar).setVisibility(View.VISIBLE);
        // Stored before sending so the error dialog's retry sends exactly this request again.
        lastRequest = uri;
        // The activity is passed as the OnTaskCompleted callback, so the reply arrives in
        // onTaskCompleted.
        cAsyncTask task = new cAsyncTask(ProductsListActivity.this, getBaseContext());
        task.execute(uri);
        findViewById(R.id.ll_progress_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCompleted(String value) {
        // The reply is handled first and the progress bar hidden afterwards, which lets the scroll
        // listener load pages again.
        processAnswer(value);
        findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
    }

    private void processAnswer(String result) {
        // Clears the no-result state left by an earlier reply before this one is read.
        Functions.showLoading(false);
        findViewById(R.id.ll_noresult).setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);

        int sharpPlace = result.indexOf("#");
        // A usable reply needs a # followed later by an @; anything else, such as the bare 2 that
        // showErrorDialog treats as a connection failure, goes to the error dialog.
        if(sharpPlace == -1 || result.indexOf("@") < sharpPlace) {
            showErrorDialog(result);
        } else {
            // result and about processing
            String sResult = result.substring(0, result.indexOf("#"));
            // Splits status#type@payload and drops the payload's last character:
            // 1#getATagItemsList@{...}x gives status 1, type getATagItemsList and payload {...}.
            String sAbout = result.substring(result.indexOf("#") + 1, result.indexOf("@"));
            String sAnswer = result.substring(result.indexOf("@") + 1, result.length() - 1);

            // Any status containing 1 counts as success; a type not listed in the switch is
            // ignored.
            if (sResult.contains("1")) {
                switch (sAbout) {
                    case "getACatItemsList":
                    case "getATagItemsList":
                        catAndItemProcessing(sAnswer);
                        break;
                }
            } else {
                // A No Items reply on a later page ends paging; on the first page it swaps the
                // list for the no-result view.
                if(result.contains("No Items")) {
                    if (offset > 0) {
                        endOfList = true;
                        Toast.makeText(getBaseContext(), R.string.end_of_list, Toast.LENGTH_SHORT).show();
                    } else {
                        findViewById(R.id.ll_noresult).setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    }
                } else {
                    showErrorDialog(result);
                }
            }
        }
    }

    private void showErrorDialog(String result) {
        // Dialog
        String message;
        // The reply 2 selects the connection message and, further down, the settings shortcut; any
        // other reply is reported as a server error.
        if (result.equals("2")) {
            message = getString(R.string.error_in_internet_connection);
        } else {
            message = getString(R.string.cannot_find_server);
        }

        // custom dialog
        final Dialog dialog = new Dialog(ProductsListActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.error);
        dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) dialog.findViewById(R.id.tv_error)).setText(message);


        // The dialog cannot be cancelled, so only the back key handler or the retry button close
        // it.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back closes both the dialog and the screen; returning true consumes every key,
                // not only back.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry sends lastRequest again with the offset and sort values it was built with.
                dialog.dismiss();
                requestData(lastRequest);
            }
        });
        if (result.equals("2")) {
            LinearLayout ll_check_net_settings = (LinearLayout) dialog.findViewById(R.id.ll_check_net_settings);
            ll_check_net_settings.setVisibility(View.VISIBLE);
            ll_check_net_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system settings screen so the user can check the network.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
    }
}
