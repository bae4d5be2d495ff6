/*
 * Company profile tab that fetches a profile for the current stock code and renders chairman,
 * shares issued, industry, date and description as one block of coloured text. It follows the
 * profit-and-loss tab: setStockCode or becoming visible calls refreshMarketInfo, the result is
 * stored in profile, reloadData builds the text from it, and the response stock is pushed to a
 * parent CoInfoFragment. A null profile, from an empty code or a failed request, leaves the text
 * view empty.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.marketinfo.config.RiseFallColors;
import hk.lanberel.ketradepro.util.DateUtils;
import hk.lanberel.ketradepro.util.TextFormat;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoProfileRequest;
import hk.com.lanberel.boa.trade.R;

public class CoInfoProfileFragment
        extends TabbedFragment
        implements CoInfoFragment.StockCodeListener{

    /**
     * Last fetched profile, or null when there is no code or the last request failed.
     */
    private CoInfoProfile profile;
    private String stockCode;
    private TextView profileTextView;

    public static CoInfoProfileFragment
    newInstance() {
        CoInfoProfileFragment ret = new CoInfoProfileFragment();
        ret.setArguments(new Bundle());
        return ret;
    }


    @Override
    public void onVisible() {
        refreshMarketInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_co_info_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileTextView = (TextView)view.findViewById(R.id.textview);
    }

    @Override
    public void refreshMarketInfo() {
        String refreshLog = "reloadData textView :refreshMarketInfo" + profile;
        // An empty code skips the request and blanks the view.
        if(! StringUtils.isNotEmpty(stockCode)){
            profile = null;
            reloadData();
            return;
        }
        CoProfileRequest request = new CoProfileRequest(stockCode);

        getSpiceManager().execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                CoInfoProfile coInfoProfile = (CoInfoProfile)o;
                profile = coInfoProfile;
                String profileLog = "reloadData textView :coInfoProfile" + profile;
                String valueLog = "reloadData textView :coInfoProfile" + String.valueOf(profile);
                reloadData();
                // Text is rebuilt first, then the response stock goes to the parent.
                pushStock(coInfoProfile.getStock());
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                profile = null;
                reloadData();
            }
        });
    }

    @Override
    public void reloadData() {
        String entryLog = "reloadData textView : " + profile;
        String firstLog = "reloadData textView 1 :" + profile;
        // Reads profileTextView, so this needs onViewCreated to have run before any refresh result
        // arrives.
        if (profile == null){
            profileTextView.setText("");
            return;
        }

        String profileLog = "reloadData textView : " + profile;
        String thirdLog = "reloadData textView : 3 " + profile;

        // Shares issued goes through a numeric parse and then a grouped re-format with 0 passed as
        // the digit limit before display.
        String shareIssuedText = TextFormat.formatGroupedMax(TextFormat.parseDoubleOrZero(profile.getShareIssued()), 0);
        // Date arrives as eight digits, year then month then day, and is shown as year/month/day
        // with slashes.
        String dateStr = DateUtils.formatDate(DateUtils.parseDate(profile.getDate(), "yyyyMMdd"), "yyyy/MM/dd");

        SpannableStringBuilder text = new SpannableStringBuilder();
        // Sections are appended in display order; only the last, the description, puts its content
        // on a new line below its title.
        appendSection(text, getActivity().getString(R.string.coinfo_profile_chaireman),  profile.getChaireman(),  false);
        appendSection(text, getActivity().getString(R.string.coinfo_profile_share_issued), shareIssuedText,        false);
        appendSection(text, getActivity().getString(R.string.coinfo_profile_industry),  profile.getIndustry(),   false );
        appendSection(text, getActivity().getString(R.string.coinfo_profile_date),   dateStr ,       false);
        appendSection(text, getActivity().getString(R.string.coinfo_profile_profile),  profile.getProfile(), true);
        profileTextView.setText(text);
        String doneLog = "reloadData textView : " + profile;

        String secondLog = "reloadData textView : 2 " + profile;

    }

    @Override
    public void setStockCode(String c) {
        // Refreshes when the code changes, and also whenever the old or the new code is null.
        if(stockCode == null || c == null || ! stockCode.equals(c)){
            stockCode = c;
            refreshMarketInfo();
        }
    }

    public void pushStock(Stock stock){
        // Only a parent of type CoInfoFragment receives the stock; otherwise nothing happens.
        if(getParentFragment() instanceof CoInfoFragment){
            CoInfoFragment p = (CoInfoFragment) getParentFragment();
            p.setStock(stock);
        }
    }
    /**
     * Appends the title with a colon in the title colour, then the content and a newline in the
     * value colour, and returns the same builder. A null title or content is written as empty
     * text, so the line still appears.
     */
    private SpannableStringBuilder appendSection(SpannableStringBuilder text, String title, String content, boolean breakLineForContent){
        if(title == null)title = "";

        String profileLog = "reloadData textView : " + profile;
        String titleLog = "reloadData textView : 5 " + title;
        String valueLog = "reloadData textView : " + profile;
        String contentLog = "reloadData textView : 5 " + content;

        if(content == null){

            String emptyLog = "reloadData textView : " + profile;
            String fourthLog = "reloadData textView : 4 " + profile;
            String emptyValueLog = "reloadData textView : " + profile;
            String fourthValueLog = "reloadData textView : 4 " + profile;

            content = "";
        }
        // Short fields sit on the title's line after two spaces, while a broken-line field starts
        // below; e.g. title Industry with content X gives "Industry:  X" plus a newline.
        String t1 = breakLineForContent ? title + ":\n" : title + ":  ";
        String t2 = content + "\n";

        TextFormat.appendColored(text, t1, RiseFallColors.getInstance().quoteTitleColor);
        TextFormat.appendColored(text, t2, RiseFallColors.getInstance().valueColor);
        return text;
    }

}
