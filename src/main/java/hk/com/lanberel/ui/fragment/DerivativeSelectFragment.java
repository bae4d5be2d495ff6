/*
 * Lets the user pick an exchange from a spinner and browse that exchange's tradable products as an
 * expandable tree, narrowed by words typed in a filter box. Choosing an exchange calls
 * loadProductMaster, which on a background thread either reads the cached product master and hands
 * it to onProductMasterReceived on the UI thread, or asks the server and waits for onResponse2 to
 * deliver the reply. onProductMasterReceived caches fresh data and calls populateTree, which
 * rebuilds rootNodes and treeNodes in place. These are the same lists handed to the
 * TreeViewAdapter in onActivityCreated, so populateTree needs onActivityCreated to have run first.
 * Filter edits rebuild the tree from the last product list, kept in uiCellDataSourceArray. The
 * fragment sets itself as the SessionManager callback in notifyAllChildWillAppear and clears that
 * callback in notifyAllChildWillHidden.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeNode;
import com.example.androidtreeviewdemo.treeview.TreeNodeClickListener;
import com.example.androidtreeviewdemo.treeview.TreeViewAdapter;
import hk.lanberel.ketradepro.util.AppContext;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.AlternatePriceCache;
import hk.com.lanberel.api.ConnectionListener;
import hk.com.lanberel.api.EmptyStub;
import hk.com.lanberel.api.PriceStreamingCallback;
import hk.com.lanberel.api.PriceStreamingManager;
import hk.com.lanberel.api.ProtocolMessage;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.api.TradeRequestSender;
import hk.com.lanberel.api.XmlRequestPacket;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.list.AccountSummaryAdapter;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.CacheStore;
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.pg_list_response;
import hk.com.lanberel.xml.model.product_master_response;
import hk.com.lanberel.xml.model.product_master_response_product;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own spinner listener and as the ConnectionListener and PriceStreamingCallback, so
 * the exchange choice, the server replies and the quote pushes all come into this one object.
 */
public class DerivativeSelectFragment extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener, AdapterView.OnItemSelectedListener, ConnectionListener, PriceStreamingCallback {

    /**
     * The exchange names shown by the spinner. This is the same list object given to the spinner's
     * ArrayAdapter, so a spinner position indexes it directly.
     */
    ArrayList<CharSequence> choiceList;
    /**
     * The product list last passed to populateTree. It is kept so that a filter edit can rebuild
     * the tree without fetching again. It stays null until the first product master arrives, and
     * the filter watcher checks for that.
     */
    ArrayList<product_master_response_product> uiCellDataSourceArray;
    /**
     * The product group nodes, level 0, one per distinct product group that passes the filter and
     * tradability checks. It is shared by reference with the TreeViewAdapter, so it is cleared and
     * refilled rather than replaced.
     */
    private ArrayList<TreeNode> rootNodes;
    /**
     * Every node of the tree in one flat list, including the nodes in rootNodes. It is shared by
     * reference with the TreeViewAdapter. Its size at the moment a node is created becomes that
     * node's id.
     */
    private ArrayList<TreeNode> treeNodes;
    /**
     * The exchange whose products are wanted now. onResponse2 compares replies against it to drop
     * replies for an earlier choice. It is volatile because it is written on the UI thread and
     * read in onResponse2.
     */
    private volatile String selectedExchangeName;

    public DerivativeSelectFragment() {
	super();
    }

    // when filterString == null/"" , mean no filters, return true
    // when String got match parameters in filter return true;
    // otherwise return false
    boolean matchesFilter(String filterString, String productGroupName,
	    String productCodeAndName) {

	// This stays true only because any token that fails returns false at once. Reaching the end
	// means every token matched.
	boolean matchesFilter = true;

	// A null or empty filter shows every product.
	if (filterString == null) {
	    return true;
	} else if (filterString.equals("")) {
	    return true;
	}

	String messageResult = "isMatchedForFilterStringTop : " + filterString
		+ ":" + productGroupName + ":" + productCodeAndName;

	// Tokens are ANDed: every word must be found in at least one of the two strings. Repeated
	// spaces produce empty tokens, and an empty token is contained in any string, so they never
	// reject a product. For example, the filter "abc 12" against group "ABC" and "X12 - Foo"
	// passes: "abc" is in the group name and "12" is in the code-and-name.
	final String[] filter_array = filterString.split(" ");

	for (int i = 0; i < filter_array.length; i++) {
	    // The match is a case-insensitive substring test, done by lower-casing both sides.
	    if ((productGroupName.toLowerCase()
		    .contains(filter_array[i].toLowerCase()))
		    || (productCodeAndName.toLowerCase()
			    .contains(filter_array[i].toLowerCase()))) {
		matchesFilter = true;
	    } else {
		return false;

	    }
	}

	return matchesFilter;

    }

    @Override
    public void notifyAllChildWillAppear() {
	// Routes session replies to this fragment's onResponse2 and gives SessionManager this activity
	// as its UI context. The price streaming and alternate price callbacks are cleared, so quote
	// pushes are not routed here by this method.
	SessionManager.getInstance().setCallback(this);
	SessionManager.getInstance().setUIContext((ExtendedActivity) this.getActivity());
	PriceStreamingManager.getInstance().setCallback(null);
	AlternatePriceCache.getInstance().setCallback(null);
    }

    @Override
    public void notifyAllChildWillHidden() {
	// Undoes notifyAllChildWillAppear by clearing the session callback and UI context, so replies
	// that arrive after hiding are not delivered to this fragment.
	SessionManager.getInstance().setCallback(null);
	SessionManager.getInstance().setUIContext(null);
	PriceStreamingManager.getInstance().setCallback(null);
	AlternatePriceCache.getInstance().setCallback(null);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    public void refresh() {

    }

    @Override
    public void onStarted() {

    }

    /**
     * @return the choiceList
     */
    public ArrayList<CharSequence> getChoiceList() {
	// The caller gets the live list, the one the spinner adapter also uses, not a copy.
	return choiceList;
    }

    public String getFilterString() {
	String filterString = "";
	// Any failure, such as a detached activity or a missing view, yields "" and therefore means no
	// filtering.
	try {
	    // The lookup goes through the activity rather than getView(), so it finds whichever view
	    // with this id the activity hierarchy holds.
	    EditText filterEditText = (EditText) getActivity().findViewById(R.id.filterEditText);
	    filterString = filterEditText.getText().toString();
	} catch (Exception e) {
	    filterString = "";
	}
	return filterString;
    }

    /**
     * @return the uiCellDataSourceArray
     */
    public ArrayList<product_master_response_product> getUiCellDataSourceArray() {
	return uiCellDataSourceArray;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	Activity act = this.getActivity();
	final ListView list = (ListView) act.findViewById(R.id.productSelectListView);

	EditText filterEditText = (EditText) act.findViewById(R.id.filterEditText);
	// Each edit of the filter text rebuilds the whole tree from the cached products, using the
	// trimmed text as the filter.
	filterEditText.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {

		String messageResult = "afterTextChanged : " + s.toString();
		// Before any product master has arrived there is nothing to filter, so edits are ignored.
		if (getUiCellDataSourceArray() != null) {
		    populateTree(getUiCellDataSourceArray(), s.toString().trim());
		}

	    }
	});

	Spinner exchangeSelectSpinner = (Spinner) act.findViewById(R.id.exchangeSelectSpinner);

	// The exchange names come from the session's exchange master. The same list becomes
	// choiceList, so spinner positions line up with it in onItemSelected.
	ArrayList<CharSequence> choiceDataSource = SessionManager.getInstance().getExchangeMaster().getExchange();
	setChoiceList(choiceDataSource);
	ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(act, R.layout.spinner_exchange_select, choiceDataSource);

	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	exchangeSelectSpinner.setAdapter(adapter);
	exchangeSelectSpinner.setOnItemSelectedListener(this);
	// Selecting the first exchange lets the listener set just above load its products. With an
	// empty list there is nothing to select.
	if (choiceDataSource.size() > 0) {
	    exchangeSelectSpinner.setSelection(0);
	}

	// These lists are created here, after the spinner is wired. populateTree clears and fills
	// them, so it must not run before this point.
	rootNodes = new ArrayList<TreeNode>();
	treeNodes = new ArrayList<TreeNode>();

	Activity activity = this.getActivity();
	ListView productSelectListViewListView = (ListView) activity.findViewById(R.id.productSelectListView);
	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// The adapter keeps both lists, and populateTree later mutates them and calls
	// notifyDataSetChanged on this same adapter. The click listener works on the same adapter for
	// node clicks.
	TreeViewAdapter treeViewAdapter = new TreeViewAdapter(rootNodes, treeNodes, inflater);
	TreeNodeClickListener nodeClickListener = new TreeNodeClickListener(treeViewAdapter);
	productSelectListViewListView.setAdapter(treeViewAdapter);
	productSelectListViewListView.setOnItemClickListener(nodeClickListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	// The view is not attached to the container here, which is what a fragment's onCreateView must
	// do.
	return inflater.inflate(R.layout.view_derivative_select_1, container, false);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	try {
	    String messageResult = "DerivativeSelectFragment onItemSelected : " + position;

	    // A spinner shows the current selection as its first child. That view gets a transparent
	    // background and the theme's button text colour.
	    TextView spinnerItemTextView = (TextView) parent.getChildAt(0);
	    spinnerItemTextView.setBackgroundColor(Color.TRANSPARENT);
	    spinnerItemTextView.setTextColor(ExtendedApplication.getAppContext().getResources().getColor(R.color.theme1_button_text_colour));

	    // Loads the products of the exchange at the chosen position. Any exception, including a
	    // position outside choiceList, is caught and printed, so the spinner keeps working.
	    loadProductMaster(getChoiceList().get(position).toString());

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
	super.onStart();

	Bundle arguments = this.getArguments();
    }

    /**
     * @param choiceList_newValue
     *            the choiceList to set
     */
    public void setChoiceList(ArrayList<CharSequence> choiceList_newValue) {
	choiceList = choiceList_newValue;
    }

    /**
     * @param uiCellDataSourceArray_newValue
     *            the uiCellDataSourceArray to set
     */
    public void setUiCellDataSourceArray(ArrayList<product_master_response_product> uiCellDataSourceArray_newValue) {
	uiCellDataSourceArray = uiCellDataSourceArray_newValue;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {

	BorderDrawable backgroundBorderPadding = new BorderDrawable();
	// The spinner and the filter field get the same theme fill colour. Their border flags differ
	// only in the third argument.
	Spinner exchangeSelectSpinner = (Spinner) getView().findViewById(R.id.exchangeSelectSpinner);
	// A failure while styling the spinner is only printed, so the filter field below is still
	// styled.
	try {
	    BorderDrawable control_bd = new BorderDrawable();
	    control_bd.setFillColor(ThemeManager.getInstance().getControlColor());
	    control_bd.setBorderVisibility(false, true, false, false);

	    exchangeSelectSpinner.setBackgroundDrawable(control_bd);

	} catch (Exception e) {
	    e.printStackTrace();
	}

	EditText filterEditText = (EditText) getView().findViewById(R.id.filterEditText);
	BorderDrawable control_bd = new BorderDrawable();
	control_bd.setFillColor(ThemeManager.getInstance().getControlColor());
	control_bd.setBorderVisibility(false, true, true, false);

	filterEditText.setBackgroundDrawable(control_bd);

    }

    public void loadProductMaster(final String handlingExchangeName) {

	((ExtendedActivity) getActivity()).showProgressDialog();
	// Set before the background work starts, so that a server reply for a previous exchange
	// already fails the check in onResponse2.
	selectedExchangeName = handlingExchangeName;
	(new Thread(new Runnable() {
	    @Override
	    public void run() {
		// if product_master cache existed, use it, otherwise , get from server again
		final product_master_response productMasterResponse = CacheStore.getInstance().readProductMasterCache(handlingExchangeName);
		// On a cache miss the request goes out, and the reply comes back through onResponse2. The
		// progress dialog stays up until then.
		if (productMasterResponse == null) {
		    String messageResult = "product_master getFromInternet: " + handlingExchangeName;
		    TradeRequestSender.getInstance().requestProductMaster(handlingExchangeName, 1);
		} else {
		    // If the fragment has lost its activity by now, the cached result is dropped and no
		    // tree is built.
		    Activity activity = getActivity();
		    if (activity != null)
		    activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    String messageResult = "product_master getFromInternet Cache : " + handlingExchangeName;
			    // writeCache is false because this data was just read from the cache.
			    onProductMasterReceived(productMasterResponse, false);
			}
		    });
		}
	    }
	})).start();
    }

    public void onProductMasterReceived(product_master_response productMasterResponse, boolean writeCache) {
	// A null response changes nothing, so the previous tree stays on screen.
	if (productMasterResponse == null)
	    return;
	// A null product list is treated as empty, so populateTree still clears the tree instead of
	// failing.
	if (productMasterResponse.products == null)
	    productMasterResponse.products = new ArrayList();

	// if product_master cache not existed, check if valid, if yes, save it to cache
	if (productMasterResponse.products.size() > 0) {
	    if (writeCache)
		CacheStore.getInstance().writeProductMasterCache(productMasterResponse, productMasterResponse.products.get(0).exchange_code);
	}
	// The filter box's current text is applied, so the text the user typed before the data arrived
	// still takes effect.
	populateTree(productMasterResponse.products, getFilterString());

	((ExtendedActivity) (getActivity())).dismissProgressDialog();
    }

    @Override
    public void onResponse2(final XmlRequestPacket request, final XMLApiResponseMessage messageReceviedForResponse, int operationResult_newValue) {
	String messageResult = "compressionSupported DerivativeSelectFragment1 ---------------- messageReceviedForRequest : " + messageReceviedForResponse;

	// Any reply that is not a product master, null included, closes the progress dialog here. A
	// product master reply closes it later, in onProductMasterReceived.
	if (!(messageReceviedForResponse instanceof product_master_response)) {
	    ((ExtendedActivity) getActivity()).dismissProgressDialog();
	}

	if (messageReceviedForResponse != null) {

	    if (messageReceviedForResponse instanceof product_master_response) {

		final product_master_response response = (product_master_response) messageReceviedForResponse;

		// The reply is validated before its product list is inspected.
		response.validate();

		// Drops a stale reply. For example, if the user picked exchange A and then B before A's
		// reply arrived, A's first product has exchange_code A, which is not B, so the reply is
		// ignored. A reply with no products passes this check and clears the tree.
		if (response.products != null && response.products.size() > 0 && selectedExchangeName != null
			&& !selectedExchangeName.equals(response.products.get(0).exchange_code)) {
		    return;
		}

		((ExtendedActivity) getActivity()).showProgressDialog();

		// Builds the tree on the main thread after a 200 ms delay. writeCache is true, so a
		// non-empty server reply is stored for the next selection of this exchange.
		AppContext.postOnMainThreadDelayed((new Runnable() {
		    @Override
		    public void run() {
			onProductMasterReceived(response, true);
		    }
		}), 200);
	    }
	}

    }

    @Override
    public void onQuotesReceived(HashMap<Integer, String> pushResult_tempCacheMultiQuotes) {

	// The account summary list is looked up through the activity, not this fragment's own layout,
	// and a new adapter is created for each push.
	ListView accountSummaryListView = (ListView) this.getActivity().findViewById(R.id.accountSummaryListView);
	AccountSummaryAdapter accountSummaryAdapter = new AccountSummaryAdapter();

	String messageResult = "---------------- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PRODUCT_CODE) + " " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PRODUCT_NAME) + " " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_EXCHANGE_CODE) + "AccountSummaryListViewAdapter = "
	    + PriceStreamingManager.KEY_EXCHANGE_CODE;

	messageResult = "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_UPDATE_TIME) + "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_LAST_PRICE) + "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_BID_PRICE) + "-- messageReceviedForResponse : "
	    + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_ASK_PRICE) + "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_CHANGE) + "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_HIGH_PRICE) + "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_LOW_PRICE);

	int countTemp = 0;
	// These two entries hold encoded code lists that are parsed only when present.
	// parseProductCodes may return null, which the loops guard against.
	String productCodes1 = pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PRODUCT_HOLDING);
	String productCodes2 = pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PENDING_ORDER);
	EmptyStub[] productCodes1_array = null;
	EmptyStub[] productCodes2_array = null;

	if (productCodes1 != null) {
	    messageResult = "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PRODUCT_HOLDING);

	    productCodes1_array = PriceStreamingManager.parseProductCodes(pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PRODUCT_HOLDING));

	    if (productCodes1_array != null)
		for (int i = 0; i < productCodes1_array.length; i++) {

		}

	}

	if (productCodes2 != null) {
	    messageResult = "-- messageReceviedForResponse : " + pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PENDING_ORDER);

	    productCodes2_array = PriceStreamingManager.parseProductCodes(pushResult_tempCacheMultiQuotes.get(PriceStreamingManager.KEY_PENDING_ORDER));

	    if (productCodes2_array != null)
		for (int i = 0; i < productCodes2_array.length; i++) {
		    countTemp++;
		}
	}

	// The new adapter replaces whatever adapter the account summary list had, on every quote push.
	accountSummaryListView.setAdapter(accountSummaryAdapter);

    }

    @Override
    public void onRequestStatus(ProtocolMessage request, int operationResult, int operationResultCode_newValue) {

    }

    @Override
    public void onMessageResult(ProtocolMessage messageReceived, int transCode_newValue, int operationResult_newValue) {

    }

    private void populateTree(ArrayList<product_master_response_product>
                                  products, String filterString) {
        // A null list leaves both the tree and uiCellDataSourceArray as they were.
        if (products == null)
            return;
        // Remembered so that later filter edits rebuild from these same products.
        uiCellDataSourceArray = products;
        // Cleared in place because the TreeViewAdapter holds these exact list objects. Replacing
        // them would leave the adapter showing the old nodes.
        rootNodes.clear();
        treeNodes.clear();
        // Finds existing nodes by composite keys: the group, then group_subtype, group_type,
        // group_type_month and group_type_month_subtype. This lets each product join the nodes
        // already created for earlier products in the same pass.
        HashMap<String, TreeNode> groupNodeMap = new HashMap<String, TreeNode>();

        pg_list_response tradableProductGroup = SessionManager.getInstance()
                .getTradableProductGroup();

        // With no tradable product group list from the session, tradability falls back to the
        // static default check below.
        boolean useDefaultProductTradable = tradableProductGroup == null ? true
                : false;

        int lang = AppLanguage.getInstance().getCurrentAppLangauge();

        for (int i = 0; i < products.size(); i++) {
            product_master_response_product currElement = products.get(i);
            String rawExchangeCode = currElement.exchange_code;
            String rawProductSubType = currElement.product_sub_type;
            String rawProductGroup = currElement.product_group;
            String rawContractMonth = currElement.contract_month;

            String rawProductName = currElement.name;

            // Picks the product's display name for the current app language: gb_name for 3,
            // big5_name for 2, eng_name otherwise, with the plain name whenever that field is
            // null.
            if (lang == 3)
                rawProductName = products.get(i).gb_name != null ? products
                        .get(i).gb_name : rawProductName;
            else if (lang == 2)
                rawProductName = products.get(i).big5_name != null ? products
                        .get(i).big5_name : rawProductName;
            else
                rawProductName = products.get(i).eng_name != null ? products
                        .get(i).eng_name : rawProductName;
            String rawProductType = currElement.product_type;
            String rawProductCode = currElement.product_code;

            // A product missing any of these fields is skipped entirely, so every string used
            // below to build keys and labels is non-null. The product code alone is not checked,
            // and a null code shows as "null" in the label.
            if (rawProductGroup == null) {
                continue;
            }
            if (rawProductType == null) {
                continue;
            }
            if (rawProductSubType == null) {
                continue;
            }
            if (rawContractMonth == null) {
                continue;
            }

            if (rawProductName == null) {
                continue;
            }
            if (rawExchangeCode == null) {
                continue;
            }
            // The raw group string is both the filter text and the map key of the group node. The
            // localized name is used only as the node's label.
            String productGroupName = String.format("%s", rawProductGroup);
            // The label of the product row, and the second string the filter tests. For example,
            // code "X12" and name "Foo" give "X12 - Foo".
            String productCodeAndName = String.format("%s - %s", rawProductCode, rawProductName);

            if (!matchesFilter(filterString, productGroupName,
                    productCodeAndName)) {
                // product not match with filter, then don't show it
                continue;
            }
            // whether this product group is tradable for chosen
            // exchange
            boolean isTradable = false;
            // A product must be tradable on its exchange for its group. Untradable products get no
            // node, and neither does their group, if no other product creates it.
            if (useDefaultProductTradable)
                isTradable = pg_list_response
                        .isDefaultProductTradableForExchange(rawExchangeCode,
                                rawProductGroup);
            else
                isTradable = tradableProductGroup
                        .isProductTradableForExchange(rawExchangeCode,
                                rawProductGroup);

            if (!isTradable) {
                // this product is not tradable, then don't show it
                continue;
            }

            // The first qualifying product of a group creates the group node, a level 0 root with
            // parent -1 and id equal to the current list size. Later products of that group reuse
            // it.
            TreeNode productGroupNode = groupNodeMap.get(productGroupName);
            // if no product group node
            if (productGroupNode == null) {
                // localized name of the product group
                String localizedName = SessionManager.getInstance()
                        .getProductGroup().getLocalizedProductGroupName(
                        rawExchangeCode, rawProductGroup, lang);

                String query = localizedName;
                String messageResult = "_exchange_product_group_name : "
                        + query;
                // The group node's text is the localized group name from the session's product
                // group data.
                productGroupNode = new TreeNode(query, 0, treeNodes.size(), -1,
                        true, false);
                // Each node also carries the identity and every name variant of the product that
                // first created it. Group and intermediate nodes therefore hold the details of
                // their first product.
                productGroupNode.exchangeCode = currElement.exchange_code;
                productGroupNode.symbolCode = currElement.product_code;
                productGroupNode.fallbackName = currElement.name;
                productGroupNode.nameLang2 = currElement.big5_name;
                productGroupNode.nameLang3 = currElement.gb_name;
                productGroupNode.nameDefault = currElement.eng_name;
                groupNodeMap.put(productGroupName, productGroupNode);
                rootNodes.add(productGroupNode);
                messageResult = "currElement 1 : "
                        + productGroupNode.getLevel()
                        + " "
                        + productGroupNode.getId()
                        + " "
                        + productGroupNode.getParendId()
                        + " "
                        + productGroupName;

                // Root nodes go both into rootNodes and onto the front of the flat list. Nodes
                // added with add(0, ...) end up in reverse order of creation.
                treeNodes.add(0, productGroupNode);
            }
            // now create actual product node under product group node
            TreeNode productNode = new TreeNode(productCodeAndName, 0,
                    treeNodes.size() + 10000, -1, false, false);
            productNode.exchangeCode = currElement.exchange_code;
            productNode.symbolCode = currElement.product_code;
            productNode.fallbackName = currElement.name;
            productNode.nameLang2 = currElement.big5_name;
            productNode.nameLang3 = currElement.gb_name;
            productNode.nameDefault = currElement.eng_name;

            // if product_sub_type is stock type
            if (rawProductSubType.equals("S")) {
                // This is never null here, because the group node was created or found above for
                // this same key.
                TreeNode stockProductGroupTypeNode = groupNodeMap
                        .get(productGroupName);

                // key of the product sub type node
                String productTypeStrWithCM = String.format("%s_%s",
                        rawProductGroup, rawProductSubType);
                TreeNode stockNode = groupNodeMap.get(productTypeStrWithCM);

                // if no node of this product sub type
                // then create new tree node under
                // product group node
                if (stockNode == null) {
                    // The sub type label is a localized string looked up by name, for S the key
                    // "derivativeselect_product_sub_type_s".
                    String productSubTypeName_key = "derivativeselect_product_sub_type_"
                            + rawProductSubType.toLowerCase();
                    String productSubTypeName = AppLanguage.getInstance()
                            .getStringByName(productSubTypeName_key);
                    stockNode = new TreeNode(productSubTypeName, 1,
                            treeNodes.size(),
                            stockProductGroupTypeNode.getId(), true, false);
                    stockNode.exchangeCode = currElement.exchange_code;
                    stockNode.symbolCode = currElement.product_code;
                    stockNode.fallbackName = currElement.name;
                    stockNode.nameLang2 = currElement.big5_name;
                    stockNode.nameLang3 = currElement.gb_name;
                    stockNode.nameDefault = currElement.eng_name;
                    groupNodeMap.put(productTypeStrWithCM, stockNode);
                    String messageResult1 = "currElement 2 : "
                            + stockNode.getLevel() + " " + stockNode.getId()
                            + " " + stockNode.getParendId() + " "
                            + productSubTypeName;

                    treeNodes.add(0, stockNode);

                }

                // put products node under the product sub type node
                productNode.setLevel(2);
                productNode.setParendId(stockNode.getId());
                String messageResult1 = "currElement 3 : "
                        + productNode.getLevel() + " " + productNode.getId()
                        + " " + productNode.getParendId() + " "
                        + productNode.getContentText();
                treeNodes.add(0, productNode);

            }
            // if product type is option type
            else if (rawProductType.equals("OPT")) {
                // get product group node first
                TreeNode optionProductGroupNode = groupNodeMap
                        .get(productGroupName);

                // double check the tree whether product type node
                // existed or not
                String productTypeStr1 = String.format("%s_%s",
                        rawProductGroup, rawProductType);
                TreeNode optionProductTypeNode = groupNodeMap
                        .get(productTypeStr1);

                // if product type node not existed
                if (optionProductTypeNode == null) {
                    // create new product type node
                    String productTypeName_key = "derivativeselect_product_type_"
                            + rawProductType.toLowerCase();
                    String productTypeName = AppLanguage.getInstance()
                            .getStringByName(productTypeName_key);
                    // The type node's parent is the group node's id, which links this level to the
                    // root.
                    optionProductTypeNode = new TreeNode(productTypeName, 1,
                            treeNodes.size(),
                            optionProductGroupNode.getId(), true, false);
                    optionProductTypeNode.exchangeCode = currElement.exchange_code;
                    optionProductTypeNode.symbolCode = currElement.product_code;
                    optionProductTypeNode.fallbackName = currElement.name;
                    optionProductTypeNode.nameLang2 = currElement.big5_name;
                    optionProductTypeNode.nameLang3 = currElement.gb_name;
                    optionProductTypeNode.nameDefault = currElement.eng_name;
                    groupNodeMap.put(productTypeStr1, optionProductTypeNode);
                    String messageResult1 = "currElement 2 : "
                            + optionProductTypeNode.getLevel()
                            + " "
                            + optionProductTypeNode.getId()
                            + " "
                            + optionProductTypeNode.getParendId()
                            + " "
                            + productTypeName;

                    treeNodes.add(0, optionProductTypeNode);

                }

                // Re-reads the type node from the map. It is the same node whether it was just
                // created or found.
                optionProductTypeNode = groupNodeMap.get(productTypeStr1);
                // double check contract month node of this
                // product group

                String contractMonthStrName = String.format("%s_%s_%s",
                        rawProductGroup, rawProductType, rawContractMonth);

                TreeNode contractMonthNode = groupNodeMap
                        .get(contractMonthStrName);

                if (contractMonthNode == null) {
                    // The contract month node shows the raw month string, with no localization.
                    contractMonthNode = new TreeNode(rawContractMonth, 2,
                            treeNodes.size(), optionProductTypeNode.getId(),
                            true, false);
                    contractMonthNode.exchangeCode = currElement.exchange_code;
                    contractMonthNode.symbolCode = currElement.product_code;
                    contractMonthNode.fallbackName = currElement.name;
                    contractMonthNode.nameLang2 = currElement.big5_name;
                    contractMonthNode.nameLang3 = currElement.gb_name;
                    contractMonthNode.nameDefault = currElement.eng_name;
                    groupNodeMap.put(contractMonthStrName, contractMonthNode);
                    String messageResult1 = "currElement 2 : "
                            + contractMonthNode.getLevel() + " "
                            + contractMonthNode.getId() + " "
                            + contractMonthNode.getParendId() + " "
                            + rawContractMonth;

                    treeNodes.add(0, contractMonthNode);

                }
                // Re-reads the month node. It is the same object whether it was just created or
                // already present.
                contractMonthNode = groupNodeMap.get(contractMonthStrName);

                // double check if there is node with call/put type in productgroup
                String strSubType = String.format("%s_%s_%s_%s",
                        rawProductGroup, rawProductType, rawContractMonth,
                        rawProductSubType);
                TreeNode contractMonthSubTypeNode = groupNodeMap
                        .get(strSubType);

                // if no node of product sub type, create new
                if (contractMonthSubTypeNode == null) {
                    String productTypeStrName = "derivativeselect_product_sub_type_"
                            + rawProductSubType.toLowerCase();
                    String subType = AppLanguage.getInstance().getStringByName(
                            productTypeStrName);
                    contractMonthSubTypeNode = new TreeNode(subType, 3,
                            treeNodes.size(), contractMonthNode.getId(), true,
                            false);
                    contractMonthSubTypeNode.exchangeCode = currElement.exchange_code;
                    contractMonthSubTypeNode.symbolCode = currElement.product_code;
                    contractMonthSubTypeNode.fallbackName = currElement.name;
                    contractMonthSubTypeNode.nameLang2 = currElement.big5_name;
                    contractMonthSubTypeNode.nameLang3 = currElement.gb_name;
                    contractMonthSubTypeNode.nameDefault = currElement.eng_name;

                    groupNodeMap.put(strSubType, contractMonthSubTypeNode);
                    String messageResult1 = "currElement 2 : "
                            + contractMonthSubTypeNode.getLevel() + " "
                            + contractMonthSubTypeNode.getId() + " "
                            + contractMonthSubTypeNode.getParendId() + " "
                            + subType;

                    // Call sub type nodes go to the front of the flat list, and every other sub
                    // type goes to the end.
                    if ("C".equals(rawProductSubType))
                        treeNodes.add(0, contractMonthSubTypeNode);
                    else
                        treeNodes.add(contractMonthSubTypeNode);

                }

                // put product node under product sub type node
                productNode.setLevel(4);
                productNode.setParendId(contractMonthSubTypeNode.getId());
                String messageResult1 = "currElement 3 : "
                        + productNode.getLevel() + " " + productNode.getId()
                        + " " + productNode.getParendId() + " "
                        + productNode.getContentText();
                treeNodes.add(0, productNode);

            }
            // if product type is future
            else if (rawProductType.equals("FUT")) {
                // The group node found by the raw group key becomes the parent of the futures type
                // node.
                TreeNode futureProductNode = groupNodeMap
                        .get(productGroupName);

                String productTypeName = String.format("%s_%s", rawProductGroup,
                        rawProductType);
                TreeNode futureProductTypeNode = groupNodeMap
                        .get(productTypeName);

                // if future product not existed
                if (futureProductTypeNode == null) {
                    // add futureProductTypeNode
                    String optionProductTypeNodeName = "derivativeselect_product_type_"
                            + rawProductType.toLowerCase();
                    String futureProductTypeStrName = AppLanguage
                            .getInstance().getStringByName(
                                    optionProductTypeNodeName);

                    futureProductTypeNode = new TreeNode(
                            futureProductTypeStrName, 1, treeNodes.size(),
                            futureProductNode.getId(), true, false);
                    futureProductTypeNode.exchangeCode = currElement.exchange_code;
                    futureProductTypeNode.symbolCode = currElement.product_code;
                    futureProductTypeNode.fallbackName = currElement.name;
                    futureProductTypeNode.nameLang2 = currElement.big5_name;
                    futureProductTypeNode.nameLang3 = currElement.gb_name;
                    futureProductTypeNode.nameDefault = currElement.eng_name;
                    groupNodeMap.put(productTypeName, futureProductTypeNode);
                    String messageResult1 = "currElement 2 : "
                            + futureProductTypeNode.getLevel() + " "
                            + futureProductTypeNode.getId() + " "
                            + futureProductTypeNode.getParendId() + " "
                            + futureProductTypeStrName;

                    treeNodes.add(0, futureProductTypeNode);

                }

                // double check contract month node of this product type
                futureProductTypeNode = groupNodeMap.get(productTypeName);

                String strContractMonth = String.format("%s_%s_%s",
                        rawProductGroup, rawProductType, rawContractMonth);

                TreeNode contractMonthNode = groupNodeMap.get(strContractMonth);

                // Each distinct contract month of the group gets one node under the futures type.
                if (contractMonthNode == null) {
                    contractMonthNode = new TreeNode(rawContractMonth, 2,
                            treeNodes.size(), futureProductTypeNode.getId(),
                            true, false);
                    contractMonthNode.exchangeCode = currElement.exchange_code;
                    contractMonthNode.symbolCode = currElement.product_code;
                    contractMonthNode.fallbackName = currElement.name;
                    contractMonthNode.nameLang2 = currElement.big5_name;
                    contractMonthNode.nameLang3 = currElement.gb_name;
                    contractMonthNode.nameDefault = currElement.eng_name;
                    groupNodeMap.put(strContractMonth, contractMonthNode);
                    String messageResult1 = "currElement 2 : "
                            + contractMonthNode.getLevel() + " "
                            + contractMonthNode.getId() + " "
                            + contractMonthNode.getParendId() + " "
                            + rawContractMonth;
                    treeNodes.add(0, contractMonthNode);

                }
                // put products node under the contract month node
                productNode.setLevel(3);
                productNode.setParendId(contractMonthNode.getId());
                String messageResult1 = "currElement 3 : "
                        + productNode.getLevel() + " " + productNode.getId()
                        + " " + productNode.getParendId() + " "
                        + productNode.getContentText();
                treeNodes.add(0, productNode);

            }

        }
        String messageResult = "updatetree : " + rootNodes.size() + " " + treeNodes.size();


        // The adapter is cast back to the TreeViewAdapter set in onActivityCreated. Notifying it
        // makes the list redraw from the refilled shared lists.
        ListView productSelectListViewListView = (ListView) getActivity().findViewById(R.id.productSelectListView);
        TreeViewAdapter treeViewAdapter = (TreeViewAdapter) productSelectListViewListView.getAdapter();
        treeViewAdapter.notifyDataSetChanged();
    }

}
