/*
 * Lets the user pick an exchange and type a product filter, then shows the matching tradable
 * products as an expandable tree in a list. A search starts from the keyboard Go action or the
 * search button and sends a product master request for the selected exchange and filter. The
 * answer arrives through onResponse2, which hands it to handleProductMaster on the main thread.
 * handleProductMaster refills rootNodes and visibleNodes, the lists that setupTreeAdapter gave to
 * a new TreeNodeAdapter, so setupTreeAdapter must run before any answer is handled. While the
 * fragment is visible it is SessionManager's callback, and it clears that callback and the price
 * callbacks when hidden.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.androidtreeviewdemo.treeview.TreeNode;
import com.example.androidtreeviewdemo.treeview.TreeNodeAdapter;
import com.example.androidtreeviewdemo.treeview.TreeNodeClickListener;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.util.AppContext;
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
import hk.com.lanberel.util.ThemeManager;
import hk.com.lanberel.util.UiHelper;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.pg_list_response;
import hk.com.lanberel.xml.model.product_master_response;
import hk.com.lanberel.xml.model.product_master_response_product;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the session callback for product searches, and its spinner listener sets the exchange
 * each search uses. It implements the price streaming callbacks, but it clears
 * PriceStreamingManager's callback both when it appears and when it hides.
 */
public class DerivativeSelectFragment2 extends ExtendedFragment implements MarketInfoFragment.OnFragmentViewCreatedListener,
        AdapterView.OnItemSelectedListener, ConnectionListener, PriceStreamingCallback {

    /**
     * Group nodes, one per product group, in the order the groups first appear in a response.
     * setupTreeAdapter replaces this list, and handleProductMaster clears and refills it.
     */
    protected ArrayList<TreeNode> rootNodes;
    /**
     * Every node added to the tree. Each new node is inserted at index 0, so the list holds nodes
     * in reverse order of creation.
     */
    protected ArrayList<TreeNode> visibleNodes;

    /**
     * Products of the last handled response, including the ones skipped while building the tree.
     */
    ArrayList<product_master_response_product> uiCellDataSourceArray;
    EditText filterEditText;

    /**
     * Exchange code used by the next search. It stays null until onItemSelected runs, and then
     * holds the string form of the chosen spinner entry.
     */
    String selectedExchange;
    private TextView disclaimerTextView;
    private FooterBarFragment footerBarFragment;
    /**
     * The exchange list from the session's exchange master. It is also the spinner's data, so a
     * spinner position indexes it directly.
     */
    ArrayList<CharSequence> choiceList;

    /**
     * Registers this fragment and its activity with SessionManager before sending, so the answer
     * can come back through onResponse2.
     */
    private void searchProducts() {
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
        // Leading and trailing spaces are removed, so a filter made only of spaces counts as empty
        // and shows a prompt instead of sending a request.
        String filterString = this.filterEditText.getText().toString().trim();
        if (!filterString.equals("")) {
            // Empties the tree before the new results arrive by installing a fresh adapter over
            // new empty lists.
            setupTreeAdapter();
            ((ExtendedActivity) this.getActivity()).showProgressDialog();
            // The progress dialog opened just before this call is dismissed at the end of
            // handleProductMaster, once the answer has been turned into a tree.
            TradeRequestSender.getInstance().requestProductMasterSearch(selectedExchange, filterString, 1);
        } else {
            UiHelper.getInstance().showMessage(getActivity(), getString(R.string.please_enter_product));
        }
    }


    /**
     * Runs when the fragment is about to show. In debug mode it shows the footer with the
     * disclaimer text and hides the menu bar. In every case it takes over the session callback,
     * clears the two price callbacks and opens the keyboard on the filter field.
     */
    @Override
    public void notifyAllChildWillAppear() {
        if (ExtendedApplication.getInstance().debugFlag) {
            this.footerBarFragment = ((ExtendedActivity) getActivity()).getFooterBarFragment();
            this.footerBarFragment.setVisible(true);
            this.disclaimerTextView = this.footerBarFragment.getRightFooterBarTimeTextView();
            this.disclaimerTextView.setText(R.string.disclaimer_providedby_lanberel);

            if (((ExtendedActivity) getActivity()).getMenuBarFragment() != null) {
                ((ExtendedActivity) getActivity()).getMenuBarFragment().setVisible(false);
            }
        }
        // Set here as well as in searchProducts, so session answers are routed to this fragment as
        // soon as it is on screen.
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
        // Quote updates are not used on this screen, so both price sources lose their callback.
        PriceStreamingManager.getInstance().setCallback(null);
        AlternatePriceCache.getInstance().setCallback(null);
        // The field is looked up from the view again rather than taken from filterEditText, which
        // is set only in onActivityCreated.
        EditText editSearchView = (EditText) getView().findViewById(R.id.filterEditText);
        AppContext.showKeyboard(editSearchView);
    }

    /**
     * Reverses notifyAllChildWillAppear: hides the keyboard, and SessionManager no longer holds
     * this fragment or its activity as callback and context.
     */
    @Override
    public void notifyAllChildWillHidden() {
        EditText editSearchView = (EditText) getView().findViewById(R.id.filterEditText);
        AppContext.hideKeyboard(editSearchView);
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
        PriceStreamingManager.getInstance().setCallback(null);
        AlternatePriceCache.getInstance().setCallback(null);
    }

    /**
     * Creates new empty rootNodes and visibleNodes lists and a new TreeNodeAdapter over them, then
     * installs that adapter and a click listener on the product list. handleProductMaster later
     * fills these same lists and calls notifyDataSetChanged on the adapter it reads back from the
     * list view, so it relies on this method having run. It is called at start, on every exchange
     * change and before each search.
     */
    protected void setupTreeAdapter() {

        // setup tree
        rootNodes = new ArrayList<>();
        visibleNodes = new ArrayList<>();

        // UI Setup
        ListView productListView = (ListView) getView().findViewById(R.id.productSelectListView);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TreeNodeAdapter treeNodeAdapter = new TreeNodeAdapter(rootNodes, visibleNodes, inflater);
        TreeNodeClickListener listener = new TreeNodeClickListener(treeNodeAdapter);

        productListView.setAdapter(treeNodeAdapter);
        productListView.setOnItemClickListener(listener);

    }

    public ArrayList<CharSequence> getChoiceList() {
        return choiceList;
    }

    /**
     * Returns the filter text without trimming. If the view lookup throws, for example when
     * getView() returns null, it returns an empty string.
     */
    public String getFilterString() {
        try {
            EditText tmpFilterEditText = (EditText) getView().findViewById(R.id.filterEditText);
            return tmpFilterEditText.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    public ArrayList<product_master_response_product> getUiCellDataSourceArray() {
        return this.uiCellDataSourceArray;
    }

    /**
     * Wires the screen once the view exists. It hides the menu bar, makes the Go action and the
     * search button both run searchProducts, and makes touches outside text fields hide the
     * keyboard. It then fills the exchange spinner and installs an empty tree adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get it from xml
        final ListView accountSummaryListView = (ListView) getView().findViewById(R.id.productSelectListView);

        // Remove menu bar
        if (((ExtendedActivity) getActivity()).getMenuBarFragment() != null) {
            ((ExtendedActivity) getActivity()).getMenuBarFragment().setVisible(false);
        }

        // EditText action handler
        this.filterEditText = (EditText) this.getView().findViewById(R.id.filterEditText);
        this.filterEditText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(
                            TextView v, int actionId, KeyEvent event) {
                        // Only the Go action is consumed; other editor actions return false and
                        // keep their default handling.
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            searchProducts();
                            return true;
                        }
                        // Return true if you have consumed the action, else false.
                        return false;
                    }
                });

        // setupUI below covers the whole root layout, so a touch on any view except an EditText
        // hides the keyboard.
        Button filterSearchButton = (Button) this.getView().findViewById(R.id.filterSearchBtn);
        // Globally hide the keyboard
        setupUI(this.getView().findViewById(R.id.view_derivative_select_1_id));

        filterSearchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        searchProducts();
                    }
                });


        Spinner spinner = (Spinner) getView().findViewById(R.id.exchangeSelectSpinner);

        // Without an exchange master the spinner stays empty, and choiceList and selectedExchange
        // both stay null.
        if (SessionManager.getInstance().getExchangeMaster() != null) {

            // The raw list serves as both choiceList and the spinner data. In onItemSelected, the
            // toString of the chosen element becomes the exchange code.
            ArrayList _exchange = SessionManager.getInstance().getExchangeMaster().getExchange();
            setChoiceList(_exchange);

            // Application of the Array to the Spinner
            ArrayAdapter _spinnerAdapter = new ArrayAdapter(this.getActivity(), R.layout.spinner_exchange_select, _exchange);
            _spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(_spinnerAdapter);
            spinner.setOnItemSelectedListener(this);
            // Selecting the first entry lets the spinner report a selection to onItemSelected,
            // which sets selectedExchange. An empty list leaves nothing selected.
            if (_exchange.size() > 0) {
                spinner.setSelection(0);
            }
        }

        // The empty tree is installed even without an exchange master, so rootNodes and a
        // TreeNodeAdapter exist before any answer is handled.
        setupTreeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment's container receives
        // the returned view.
        return inflater.inflate(
                R.layout.view_derivative_select_2, container, false);
    }

    /**
     * Restyles the spinner's first child view, records the chosen exchange and empties the tree so
     * results for the previous exchange are not kept on screen. Any failure, such as a null
     * choiceList, is printed and otherwise ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try {
            String m = "DerivativeSelectFragment" + " onItemSelected : " + pos;
            ((TextView) parent.getChildAt(0)).setBackgroundColor(0);
            ((TextView) parent.getChildAt(0)).setTextColor(ExtendedApplication.getAppContext().getResources().getColor(R.color.theme1_button_text_colour));
            // pos indexes choiceList because the spinner adapter was built over that same list;
            // for example, position 2 gives the string of the third exchange.
            selectedExchange = getChoiceList().get(pos).toString();
            setupTreeAdapter();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        getArguments();
    }

    /**
     * Keeps a reference to the given list rather than a copy.
     */
    public void setChoiceList(ArrayList<CharSequence> _choiceList) {
        this.choiceList = _choiceList;
    }

    public void setUiCellDataSourceArray(ArrayList<product_master_response_product> _productMasterProduct) {
        this.uiCellDataSourceArray = _productMasterProduct;
    }

    /**
     * Walks the view tree depth first. Every view that is not an EditText, ViewGroups included,
     * gets a touch listener that hides the keyboard, and then the children of each ViewGroup are
     * visited. Any touch listener already set on those views is replaced.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getActivity() is read when the touch happens, not when the listener is set.
                    hideKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the touched view still
                    // handles it as usual.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
    /**
     * Hides the soft keyboard for whichever view has focus. When no view has focus there is no
     * window token to pass, so it returns without doing anything.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //check if no view has focus:
        View v = activity.getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Gives the spinner and the filter field a BorderDrawable filled with the theme's control
     * colour. The border flags differ: the spinner sets only the second one, the field the second
     * and third. Failures while styling the spinner are printed and ignored, but the field's
     * styling runs outside the try block.
     */
    @Override
    public void initialize(Bundle savedInstanceState) {
        BorderDrawable bgDrawable = new BorderDrawable();
        Spinner spinner = (Spinner) this.getView().findViewById(R.id.exchangeSelectSpinner);
        try {
            bgDrawable = new BorderDrawable();
            bgDrawable.setFillColor(ThemeManager.getInstance().getControlColor());
            bgDrawable.setBorderVisibility(false, true, false, false);
            spinner.setBackgroundDrawable(bgDrawable);
        } catch(Exception e) {
            e.printStackTrace();
        }

        EditText editSearchView = (EditText) this.getView().findViewById(R.id.filterEditText);
        bgDrawable = new BorderDrawable();
        bgDrawable.setFillColor(ThemeManager.getInstance().getControlColor());
        bgDrawable.setBorderVisibility(false, true, true, false);
        editSearchView.setBackgroundDrawable(bgDrawable);
    }

    /**
     * Turns a product master answer into the tree. A product needs all six fields set and a
     * tradable product group. Each such product adds a leaf under branch nodes that are found or
     * created through hmapOrderReference. The method changes views, so onResponse2 runs it on the
     * main thread, and it needs setupTreeAdapter to have run.
     */
    public void handleProductMaster(product_master_response productMasterReponse) {
        if (productMasterReponse == null) {
            return;
        }

        // A missing product list is treated as empty, which shows the no-such-product message and
        // leaves an empty tree.
        if (productMasterReponse.products == null) {
            productMasterReponse.products = new ArrayList<product_master_response_product>();
        }

        // The message does not stop the method: it still clears the old tree and dismisses the
        // progress dialog.
        if (productMasterReponse.products.size() <= 0) {
            UiHelper.getInstance().showMessage(getActivity(), getString(R.string.no_such_product));
        }

        ArrayList<product_master_response_product> uiCellDataSourceArray_temp_3 = productMasterReponse.products;

        String currFilterString = this.getFilterString();
        if (uiCellDataSourceArray_temp_3 != null) {
            uiCellDataSourceArray = productMasterReponse.products;

            // The lists created in setupTreeAdapter are emptied and refilled rather than replaced,
            // so one notifyDataSetChanged at the end refreshes the list.
            rootNodes.clear();
            visibleNodes.clear();

            // Looks up branch nodes built so far in this call. Keys are "<group>" for groups,
            // "<group>_<subtype>" for the sub type branches, and "<group>_<type>",
            // "<group>_<type>_<month>" and "<group>_<type>_<month>_<subtype>" for the option and
            // future branches. The group key leaves out the exchange, so products of two exchanges
            // with the same group code share one group node.
            HashMap hmapOrderReference = new HashMap<String, TreeNode>();

            TreeNode tmpTreeNode;
            TreeNode leafNode;

            product_master_response_product cellData;

            String exchange_code;
            String product_type;
            String product_sub_type;
            String product_group;
            String contract_month;
            String description;
            // When the session has no tradable product group list, tradability falls back to the
            // static default check further down.
            pg_list_response pglistResponse = SessionManager.getInstance().getTradableProductGroup();
            String nodeContent;
            String tmpKey;
            boolean isTradableProduct = true;

            // Tree levels: product group, product type or sub type, contract month, option sub type, product
            int levelCount;

            boolean gotTradableProductGroup = true;

            if (pglistResponse == null) {
                gotTradableProductGroup = false;
            }

            TreeNode currElement;

            int lang = AppLanguage.getInstance().getCurrentAppLangauge();


            for (int i = 0; i < uiCellDataSourceArray.size(); i++) {
                cellData = uiCellDataSourceArray.get(i);
                levelCount = 0;
                nodeContent = "";

                exchange_code = cellData.exchange_code;
                product_sub_type = cellData.product_sub_type;
                product_group = cellData.product_group;
                contract_month = cellData.contract_month;
                description = cellData.name;
                product_type = cellData.product_type;

                // A product missing any of these six fields is skipped and gets no node.
                if (product_group == null || product_type == null
                        || product_sub_type == null || contract_month == null
                        || description == null || exchange_code == null) {
                    continue;
                }

                //========================================= Level 1
                tmpKey = String.format("%s", cellData.product_group);
                // The leaf label has the form "<product code> - <name>".
                nodeContent = String.format("%s - %s", cellData.product_code, description);

                if (!gotTradableProductGroup) {
                    // tested by using default value
                    isTradableProduct = pg_list_response.isDefaultProductTradableForExchange(cellData.exchange_code,
                            cellData.product_group);
                } else {
                    isTradableProduct = pglistResponse.isProductTradableForExchange(cellData.exchange_code, cellData.product_group);
                }


                // Untradable products are skipped before any node is made, so a group with no
                // tradable product gets no node.
                if (isTradableProduct == false) {
                    continue;
                }


                // The first tradable product of a group creates the group node.
                tmpTreeNode = (TreeNode) hmapOrderReference.get(tmpKey);

                // only one node per product group
                if (tmpTreeNode == null) {
                    // pg_list is only fetched in derivatives mode; without it the group code is
                    // shown, as getLocalizedProductGroupName does for an unknown group.
                    pg_list_response productGroups = SessionManager.getInstance().getProductGroup();
                    String groupName = productGroups == null ? cellData.product_group : productGroups.
                            getLocalizedProductGroupName(cellData.exchange_code, cellData.product_group, lang);

                    String name = "_exchange_product_group_name : " + groupName;

                    // Group nodes sit at level 0 with parent id -1. Their id is the size of
                    // visibleNodes at creation, for example 0 for the first node of a response.
                    tmpTreeNode = new TreeNode(groupName,
                            levelCount,
                            visibleNodes.size(),
                            -1, true, false);
                    tmpTreeNode.exchangeCode = cellData.exchange_code;
                    tmpTreeNode.symbolCode = cellData.product_code;

                    hmapOrderReference.put(tmpKey, tmpTreeNode);

                    rootNodes.add(tmpTreeNode);
                    currElement = tmpTreeNode;
                    String msg = "currElement 1 : " + currElement.getLevel() +
                            " " + currElement.getId() + " " + currElement.getParendId() +
                            " " + currElement.getContentText()
                            + " " + product_group;

                    // Inserting at index 0 instead of appending puts newer nodes ahead of older
                    // ones in visibleNodes.
                    visibleNodes.add(0, tmpTreeNode);
                }

                // product leaf; its level and parent are set by the branch below
                leafNode = new TreeNode(nodeContent,
                        levelCount,
                        visibleNodes.size() + 10000,
                        -1, false, false);
                // The leaf above takes visibleNodes.size() plus 10000 as its id. Branch ids come
                // from the plain size, so the offset keeps leaf ids apart from branch ids while
                // the tree holds fewer than 10000 nodes; for example, the first leaf of a
                // response, made right after its group node, gets 10001. A leaf joins the tree
                // only through one of the branches below, so a product that matches none of them
                // adds nothing beyond its group node.
                leafNode.exchangeCode = cellData.exchange_code;
                leafNode.symbolCode = cellData.product_code;

                //========================================= Level 2
                levelCount = 1;

                // The branch order decides the path. A FUT product whose sub type is not "S" goes
                // under a level 1 node keyed by sub type, with its leaf at level 2. Any product
                // with sub type "S" takes the next branch, so the OPT branch and the last FUT
                // branch only see what is left.
                if (product_type.equals("FUT") && !product_sub_type.equals("S")) {

                    // The group node is in the map at this point, because it was created above if
                    // it was new.
                    TreeNode currElementParent = (TreeNode) hmapOrderReference.get(tmpKey);

                    // The node is keyed by sub type but labelled by product type, so futures of
                    // one group with two different sub types get two nodes with the same label.
                    tmpKey = String.format("%s_%s", cellData.product_group, product_sub_type);
                    tmpTreeNode = (TreeNode) hmapOrderReference.get(tmpKey);

                    if (tmpTreeNode == null) {
                        // The label comes from a string resource named after the lower-cased type,
                        // for example derivativeselect_product_type_fut for FUT.
                        String typeName = AppLanguage.getInstance().getStringByName("derivativeselect_product_type_" + product_type.toLowerCase());
                        tmpTreeNode = new TreeNode(typeName,
                                levelCount,
                                visibleNodes.size(),
                                currElementParent.getId(), true, false);
                        tmpTreeNode.exchangeCode = cellData.exchange_code;
                        tmpTreeNode.symbolCode = cellData.product_code;

                        hmapOrderReference.put(tmpKey, tmpTreeNode);

                        currElement = tmpTreeNode;
                        String msg = "currElement 2 : " + currElement.getLevel() +
                                " " + currElement.getId() + " " + currElement.getParendId() +
                                " " + currElement.getContentText();

                        visibleNodes.add(0, tmpTreeNode);
                    }

                    // The leaf goes one level below the sub type node, at level 2.
                    levelCount++;
                    leafNode.setLevel(levelCount);
                    leafNode.setParendId(tmpTreeNode.getId());

                    currElement = leafNode;
                    String msg = "currElement 3 : " + currElement.getLevel() +
                            " " + currElement.getId() + " " + currElement.getParendId() +
                            " " + currElement.getContentText();

                    visibleNodes.add(0, leafNode);

                } else if (product_sub_type.equals("S")) {
                    // Sub type "S" products of any type, options included, get a level 1 node
                    // labelled with the sub type name and a leaf at level 2.
                    TreeNode currElementParent = (TreeNode) hmapOrderReference.get(tmpKey);

                    tmpKey = String.format("%s_%s", cellData.product_group, product_sub_type);
                    tmpTreeNode = (TreeNode) hmapOrderReference.get(tmpKey);

                    if (tmpTreeNode == null) {
                        // For sub type S this reads the string named
                        // derivativeselect_product_sub_type_s.
                        String subTypeName = AppLanguage.getInstance().getStringByName("derivativeselect_product_sub_type_" + product_sub_type.toLowerCase());
                        tmpTreeNode = new TreeNode(subTypeName,
                                levelCount,
                                visibleNodes.size(),
                                currElementParent.getId(), true, false);
                        tmpTreeNode.exchangeCode = cellData.exchange_code;
                        tmpTreeNode.symbolCode = cellData.product_code;

                        hmapOrderReference.put(tmpKey, tmpTreeNode);

                        currElement = tmpTreeNode;
                        String msg = "currElement 2 : " + currElement.getLevel() +
                                " " + currElement.getId() + " " + currElement.getParendId() +
                                " " + currElement.getContentText();

                        visibleNodes.add(0, tmpTreeNode);
                    }

                    levelCount++;
                    leafNode.setLevel(levelCount);
                    leafNode.setParendId(tmpTreeNode.getId());

                    currElement = leafNode;
                    String msg = "currElement 3 : " + currElement.getLevel() +
                            " " + currElement.getId() + " " + currElement.getParendId() +
                            " " + currElement.getContentText();

                    visibleNodes.add(0, leafNode);

                } else if (product_type.equals("OPT")) {
                    // Options get a type node, then a contract month node, then a sub type node,
                    // and finally the leaf at level 4.
                    TreeNode currElementParent = (TreeNode) hmapOrderReference.get(tmpKey);

                    tmpKey = String.format("%s_%s", cellData.product_group, cellData.product_type);

                    // The type node is made once per group. With skipOptionTypeLevel set it goes
                    // into the map but not into visibleNodes.
                    if ((TreeNode) hmapOrderReference.get(tmpKey) == null) {

                        String typeName = AppLanguage.getInstance().getStringByName("derivativeselect_product_type_" + product_type.toLowerCase());
                        tmpTreeNode = new TreeNode(typeName,
                                levelCount,
                                visibleNodes.size(),
                                currElementParent.getId(), true, false);
                        tmpTreeNode.exchangeCode = cellData.exchange_code;
                        tmpTreeNode.symbolCode = cellData.product_code;

                        hmapOrderReference.put(tmpKey, tmpTreeNode);

                        currElement = tmpTreeNode;
                        String msg = "currElement 2 : " + currElement.getLevel() +
                                " " + currElement.getId() + " " + currElement.getParendId() +
                                " " + currElement.getContentText();

                        // the option type level is left out of the visible tree in the flat layout
                        if (!ExtendedApplication.skipOptionTypeLevel) {
                            visibleNodes.add(0, tmpTreeNode);
                        }
                    }

                    levelCount++;
                    // Reads back the type node, whether it was made just now or by an earlier
                    // product.
                    currElementParent = (TreeNode) hmapOrderReference.get(tmpKey);

                    // One month node per group, type and contract month, so options of one series
                    // share it.
                    tmpKey = String.format("%s_%s_%s", cellData.product_group, cellData.product_type, cellData.contract_month);

                    if ((TreeNode) hmapOrderReference.get(tmpKey) == null) {

                        // In the flat layout the month node takes level 1 and the type node's
                        // parent, the group, as its own parent, so it sits directly under the
                        // group. Otherwise it sits at level 2 under the type node.
                        if (ExtendedApplication.skipOptionTypeLevel) {

                            // create tree 1-NODE level
                            tmpTreeNode = new TreeNode(cellData.contract_month,
                                    levelCount - 1,
                                    visibleNodes.size(),
                                    currElementParent.getParendId(), true, false);
                        } else {

                            // create tree 2-NODE level
                            tmpTreeNode = new TreeNode(cellData.contract_month,
                                    levelCount,
                                    visibleNodes.size(),
                                    currElementParent.getId(), true, false);
                        }
                        tmpTreeNode.exchangeCode = cellData.exchange_code;
                        tmpTreeNode.symbolCode = cellData.product_code;

                        hmapOrderReference.put(tmpKey, tmpTreeNode);
                        currElement = tmpTreeNode;

                        String msg = "currElement 2 : " + currElement.getLevel() +
                                " " + currElement.getId() + " " + currElement.getParendId() +
                                " " + currElement.getContentText();

                        visibleNodes.add(0, tmpTreeNode);
                    }

                    levelCount++;
                    currElementParent = (TreeNode) hmapOrderReference.get(tmpKey);

                    tmpKey = String.format("%s_%s_%s_%s", cellData.product_group,
                            cellData.product_type, cellData.contract_month,
                            cellData.product_sub_type);
                    tmpTreeNode = (TreeNode) hmapOrderReference.get(tmpKey);

                    // One sub type node is made per group, type and month. Its level is 3 in both
                    // layouts, because levelCount is not lowered for the flat layout.
                    if (tmpTreeNode == null) {

                        String subTypeName = AppLanguage.getInstance().getStringByName("derivativeselect_product_sub_type_" +
                                product_sub_type.toLowerCase());
                        tmpTreeNode = new TreeNode(subTypeName,
                                levelCount,
                                visibleNodes.size(),
                                currElementParent.getId(), true, false);
                        tmpTreeNode.exchangeCode = cellData.exchange_code;
                        tmpTreeNode.symbolCode = cellData.product_code;

                        hmapOrderReference.put(tmpKey, tmpTreeNode);
                        currElement = tmpTreeNode;

                        String msg = "currElement 2 : " + currElement.getLevel() +
                                " " + currElement.getId() + " " + currElement.getParendId() +
                                " " + currElement.getContentText();

                        visibleNodes.add(0, tmpTreeNode);
                    }

                    // Level 5
                    levelCount++;
                    // The leaf sits one level under the sub type node, at level 4, in both
                    // layouts.
                    leafNode.setLevel(levelCount);
                    leafNode.setParendId(tmpTreeNode.getId());

                    currElement = leafNode;
                    String msg = "currElement 3 : " + currElement.getLevel() +
                            " " + currElement.getId() + " " + currElement.getParendId() +
                            " " + currElement.getContentText();

                    visibleNodes.add(0, leafNode);

                } else if (product_type.equals("FUT")) {
                    // Builds a group node, a type node and a contract month node, with the leaf at
                    // level 3 and no sub type level.
                    TreeNode currElementParent = (TreeNode) hmapOrderReference.get(tmpKey);

                    tmpKey = String.format("%s_%s", cellData.product_group, cellData.product_type);

                    if ((TreeNode) hmapOrderReference.get(tmpKey) == null) {

                        String typeName = AppLanguage.getInstance().getStringByName("derivativeselect_product_type_" + product_type.toLowerCase());
                        tmpTreeNode = new TreeNode(typeName,
                                levelCount,
                                visibleNodes.size(),
                                currElementParent.getId(), true, false);
                        tmpTreeNode.exchangeCode = cellData.exchange_code;
                        tmpTreeNode.symbolCode = cellData.product_code;

                        hmapOrderReference.put(tmpKey, tmpTreeNode);
                        currElement = tmpTreeNode;

                        String msg = "currElement 2 : " + currElement.getLevel() +
                                " " + currElement.getId() + " " + currElement.getParendId() +
                                " " + currElement.getContentText();

                        visibleNodes.add(0, tmpTreeNode);
                    }

                    levelCount++;
                    currElementParent = (TreeNode) hmapOrderReference.get(tmpKey);

                    tmpKey = String.format("%s_%s_%s", cellData.product_group, cellData.product_type, cellData.contract_month);

                    tmpTreeNode = (TreeNode) hmapOrderReference.get(tmpKey);

                    if (tmpTreeNode == null) {
                        tmpTreeNode = new TreeNode(cellData.contract_month,
                                levelCount,
                                visibleNodes.size(),
                                currElementParent.getId(), true, false);
                        tmpTreeNode.exchangeCode = cellData.exchange_code;
                        tmpTreeNode.symbolCode = cellData.product_code;

                        hmapOrderReference.put(tmpKey, tmpTreeNode);
                        currElement = tmpTreeNode;

                        String msg = "currElement 2 : " + currElement.getLevel() +
                                " " + currElement.getId() + " " + currElement.getParendId() +
                                " " + currElement.getContentText();

                        visibleNodes.add(0, tmpTreeNode);
                    }

                    levelCount++;
                    leafNode.setLevel(levelCount);
                    leafNode.setParendId(tmpTreeNode.getId());

                    currElement = leafNode;
                    String msg = "currElement 3 : " + currElement.getLevel() +
                            " " + currElement.getId() + " " + currElement.getParendId() +
                            " " + currElement.getContentText();

                    visibleNodes.add(0, leafNode);
                }
            }

            String desc = "updatetree : " + rootNodes.size() + " " + visibleNodes.size();
            ListView productListView = (ListView) getView().findViewById(R.id.productSelectListView);
            // The adapter read back from the list view is the TreeNodeAdapter installed by
            // setupTreeAdapter, whose lists were just refilled.
            TreeNodeAdapter treeNodeAdapter = (TreeNodeAdapter) productListView.getAdapter();

            // A single refresh after the whole tree is built. The progress dialog is dismissed
            // after it, including when the response held no products.
            treeNodeAdapter.notifyDataSetChanged();
        }

        ((ExtendedActivity) getActivity()).dismissProgressDialog();
    }

    public void notifyLanguageChanged() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFragmentViewCreated(Fragment paramFragment) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }

    @Override
    public void onMessageResult(ProtocolMessage message, int paramInt1, int paramInt2) {

    }

    /**
     * Only product master answers are handled; null and other message types are ignored. validate
     * runs on the calling thread. The tree update is then posted to the main thread with a 200 ms
     * delay, since handleProductMaster touches views and dialogs.
     */
    @Override
    public void onResponse2(XmlRequestPacket paramXmlRequestPacket, XMLApiResponseMessage messageReceviedForResponse, int status) {
        String m = "compressionSupported" + " DerivativeSelectFragment1 ----------------" + " messageReceviedForRequest : " + messageReceviedForResponse;
        if (messageReceviedForResponse != null) {

            if (messageReceviedForResponse instanceof product_master_response) {

                final product_master_response productMasterResponse = (product_master_response) messageReceviedForResponse;
                productMasterResponse.validate();


                // Handle view refresh on the main thread
                AppContext.postOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleProductMaster(productMasterResponse);
                    }
                }, 200L);

            }
        }
    }

    /**
     * Reads the product holding and pending order entries from the quote map and parses each one
     * with parseProductCodes. Then it sets a new AccountSummaryAdapter on the account summary list
     * view. getView() must not be null when this runs.
     */
    @Override
    public void onQuotesReceived(HashMap<Integer, String> messageReceviedForResponse) {
        ListView accountSummaryListView = (ListView) getView().findViewById(R.id.accountSummaryListView);
        AccountSummaryAdapter accountSummaryAdapter = new AccountSummaryAdapter();

        String m = "---------------- messageReceviedForResponse : "
                + messageReceviedForResponse.get(PriceStreamingManager.KEY_PRODUCT_CODE) + " "
                + messageReceviedForResponse.get(PriceStreamingManager.KEY_PRODUCT_NAME) + " "
                + messageReceviedForResponse.get(PriceStreamingManager.KEY_EXCHANGE_CODE)
                + "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_UPDATE_TIME)
                + "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_LAST_PRICE)
                + "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_BID_PRICE)
                + "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_ASK_PRICE)
                + "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_CHANGE)
                + "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_HIGH_PRICE)
                + "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_LOW_PRICE);

        // Either entry may be absent, and each one is parsed only when it is present.
        String product_holding_response = messageReceviedForResponse.get(PriceStreamingManager.KEY_PRODUCT_HOLDING);
        String product_pending_order_response = messageReceviedForResponse.get(PriceStreamingManager.KEY_PENDING_ORDER);

        EmptyStub [] cellData;

        if (product_holding_response != null) {

            String holdingMsg = "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_PRODUCT_HOLDING);
            cellData = PriceStreamingManager.parseProductCodes(messageReceviedForResponse.get(PriceStreamingManager.KEY_PRODUCT_HOLDING));

            if (cellData != null) {
                EmptyStub currCellData;
                for (int i = 0; i < cellData.length; i++) {
                    currCellData = cellData[i];
                }
            }


        }
        if (product_pending_order_response != null) {

            String pendingOrderMsg = "-- messageReceviedForResponse : " + messageReceviedForResponse.get(PriceStreamingManager.KEY_PENDING_ORDER);
            cellData = PriceStreamingManager.parseProductCodes(messageReceviedForResponse.get(PriceStreamingManager.KEY_PENDING_ORDER));

            if (cellData != null) {
                EmptyStub currCellData;
                for (int i = 0; i < cellData.length; i++) {
                    currCellData = cellData[i];

                }
            }
        }

        // Each quote update replaces the list's adapter with the newly built one.
        accountSummaryListView.setAdapter(accountSummaryAdapter);
    }

    @Override
    public void onRequestStatus(ProtocolMessage message, int status, int status2) {

    }

}
