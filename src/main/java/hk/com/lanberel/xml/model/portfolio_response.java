/*
 * Maps a portfolio "message" XML response: each scalar field takes the text of the element with
 * the same name, no element is required, and three wrapped lists hold product, cash and limit
 * entries. toAccountSummaryListEntryArray turns these raw strings into an ordered list of
 * label/value rows for an account summary. Two ExtendedApplication flags choose one of three row
 * layouts. Money values are passed with the session's exchange rate for the given currency through
 * CommonUtils.divideAndFormat. calculate runs first in that method, while the constructor and
 * validate only build debug strings from list sizes.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.cashportfolio.CashPortfolioResponse;
import hk.com.lanberel.util.AppLanguage;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class portfolio_response extends XMLApiResponseMessage
{
    /**
     * Scalars keep the raw element text; null means the element was absent, and most summary rows
     * are added only when their field is non-null.
     */
    public String client_acc_code = null;
    public String acc_type = null;
    public String total_cash = null;
    public String total_avail_cash = null;
    public String total_uncleared_cash = null;
    public String total_mkt_value = null;
    public String total_margin_value = null;
    public String total_prev_mkt_value = null;
    public String total_prev_margin_value = null;
    public String os_buy = null;
    public String used_pp = null;
    public String avail_pp = null;
    public String avail_pp_e = null;
    public String avail_limit_e = null;
    public String avail_prev_pp = null;
    public String avail_prev_pp_e = null;
    public String span_init_margin = null;
    public String span_maint_margin = null;
    public String worse_init_margin_req = null;
    public String worse_margin_req = null;
    public String pl = null;
    public String margin_ratio = null;
    public String worse_init_margin_req_percent = null;
    public String surplus_call_amt = null;
    public String avail_cash = null;
    public String total_portfolio_value = null;
    public String margin_percent = null;
    public String total_option_premium = null;
    public String total_option_value = null;
    public String total_opt_paid_today = null;
    public String total_opt_recv_today = null;
    public String trading_limit = null;
    public String span_init_margin_call = null;

    public String total_equity = null;
    public String proj_margin = null;

	static String TITLE_KEY = "Title";
	static String VALUE_KEY = "Value";
	
    /**
     * The only numeric scalar; if its element is absent it keeps 0.0, and no summary row reads it.
     */
    public double avail_pp_fut = 0.0;
    public String worse_proj_init_margin_req = null;
    
    /**
     * With inline = false the product entries are expected inside a wrapper element named after
     * this field.
     */
    @ElementList(required = false, inline = false)
    public ArrayList<portfolio_response_product> product_pos;
    
    /**
     * Attached by reference, possibly null, to the total-cash row in every layout as its
     * cashPositions.
     */
    @ElementList(required = false, inline = false)
    public ArrayList<portfolio_response_cash> cash_pos;
    
    /**
     * Scanned only by the extended layout, which looks for entries coded "TRADING-LIMIT".
     */
    @ElementList(required = false, inline = false)
    public ArrayList<portfolio_response_limit> limits;

    /**
     * Java runs field initializers before this body, and the three lists have none, so they hold
     * null here. A block adds a debug string with the list size only when its list is non-null.
     */
    public portfolio_response()
    {
            if (product_pos != null)
            {
                StringBuilder builder = DebugLog.begin("XMLApiResponseMessage portfolio_response ");
                DebugLog.appendClass(portfolio_response.class, builder, " : ");
                builder.append(product_pos.size()).toString();
            }
            if (cash_pos != null)
            {
                StringBuilder builder = DebugLog.begin("XMLApiResponseMessage portfolio_response ");
                DebugLog.appendClass(portfolio_response.class, builder, " : ");
                builder.append(cash_pos.size()).toString();
            }
            if (limits != null)
            {
                StringBuilder builder = DebugLog.begin("XMLApiResponseMessage portfolio_response ");
                DebugLog.appendClass(portfolio_response.class, builder, " : ");
                builder.append(limits.size()).toString();
            }
    }
    
    /**
     * Parses total_cash, pl and, when present, worse_init_margin_req, keeping none of the results.
     * Every failure is caught, including the NullPointerException from parsing a null total_cash
     * or pl, so the call never throws and sets no field.
     */
    public void calculate()
    {
    	try 
    	{
			Double.parseDouble(total_cash);
	    	Double.parseDouble(pl);

			if(worse_init_margin_req != null) Double.parseDouble(worse_init_margin_req);
		} 
    	catch (Throwable e) {}
    }

	/**
	 * The currency row comes first; the rest depends on the flags. If useAlternateAccountSummary
	 * is set, the alternate layout is used. Otherwise showExtendedAccountSummary picks the
	 * extended layout when true and the basic layout when false. Everything runs inside one catch
	 * of Throwable, so any failure returns the rows added up to that point.
	 */
	public ArrayList<CashPortfolioResponse> toAccountSummaryListEntryArray(String accountCurrency)
	{
		this.calculate();
		ArrayList<CashPortfolioResponse> result = new ArrayList<CashPortfolioResponse>();
		try {
			// Fetched once and reused for every amount; if this lookup throws, the method returns
			// an empty list.
			double exchangeRate = SessionManager.getInstance().getExchangeRate(accountCurrency);
			CashPortfolioResponse response;

			// Added with no null check, so any call that gets past the rate lookup yields at least
			// this row.
			response = new CashPortfolioResponse();
			response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_currency);
			response.portfolioName = accountCurrency;
			result.add(response);
			
			if (client_acc_code != null)
			{
				response = new CashPortfolioResponse();
				response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_client_acc_code);
				response.portfolioName = client_acc_code;
				result.add(response);
				
			}
			if (acc_type != null)
			{
				response = new CashPortfolioResponse();
				response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_acc_type);
				response.portfolioName = acc_type;
				result.add(response);
				
			}
            // Basic layout order: total cash, SPAN initial and maintenance margin, worse margin
            // requirements, projected requirement, P/L, equity, then option premiums if enabled.
            if (!ExtendedApplication.useAlternateAccountSummary) {
                if (!ExtendedApplication.showExtendedAccountSummary) {

                    if (total_cash != null) {
                        response = new CashPortfolioResponse();
                        // The label gets the currency in parentheses: for currency code USD the
                        // label text is followed by "(USD)".
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_cash) + "(" + accountCurrency + ")";

                        response.portfolioName = CommonUtils.divideAndFormat(total_cash, exchangeRate);
                        response.cashPositions = cash_pos;
                        result.add(response);

                    }
                    if (span_init_margin != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_span_init_margin);
                        response.portfolioName = CommonUtils.divideAndFormat(span_init_margin, exchangeRate);
                        result.add(response);
                    }
                    if (span_maint_margin != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_span_maint_margin);
                        response.portfolioName = CommonUtils.divideAndFormat(span_maint_margin, exchangeRate);
                        result.add(response);
                    }
                    if (worse_init_margin_req != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_worse_init_margin_req);
                        response.portfolioName = CommonUtils.divideAndFormat(worse_init_margin_req, exchangeRate);
                        result.add(response);
                    }
                    if (worse_margin_req != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_worse_margin_req);
                        response.portfolioName = CommonUtils.divideAndFormat(worse_margin_req, exchangeRate);
                        result.add(response);
                    }
                    // The projected initial margin requirement is shown under the
                    // available-futures-purchasing-power label.
                    if (worse_proj_init_margin_req != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_avail_pp_fut);
                        response.portfolioName = CommonUtils.divideAndFormat(worse_proj_init_margin_req, exchangeRate);
                        result.add(response);
                    }


                    if (pl != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_pl);
                        response.portfolioName = CommonUtils.divideAndFormat(pl, exchangeRate);
                        result.add(response);
                    }
                    if (total_equity != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_equity);
                        response.portfolioName = CommonUtils.divideAndFormat(total_equity, exchangeRate);
                        result.add(response);
                    }

                    // Premium paid and received today appear only when this flag is also set, and
                    // each only when its value is present.
                    if (ExtendedApplication.showOptionPremiumSummary) {
                        // append option
                        if (total_opt_paid_today != null) {
                            response = new CashPortfolioResponse();
                            response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_premium_paid);
                            response.portfolioName = CommonUtils.divideAndFormat(total_opt_paid_today, exchangeRate);
                            result.add(response);

                        }

                        if (total_opt_recv_today != null) {
                            response = new CashPortfolioResponse();
                            response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_today_premium_received);
                            response.portfolioName = CommonUtils.divideAndFormat(total_opt_recv_today, exchangeRate);
                            result.add(response);
                        }
                    }
                } else {
                    // Extended layout: same total-cash row as the basic one, but P/L comes before
                    // the margins, and option value, trading limit and margin-call rows are added.
                    if (total_cash != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_cash) + "(" + accountCurrency + ")";

                        response.portfolioName = CommonUtils.divideAndFormat(total_cash, exchangeRate);
                        response.cashPositions = cash_pos;
                        result.add(response);

                    }
                    if (pl != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_pl);
                        response.portfolioName = CommonUtils.divideAndFormat(pl, exchangeRate);
                        result.add(response);
                    }
                    if (span_init_margin != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_span_init_margin);
                        response.portfolioName = CommonUtils.divideAndFormat(span_init_margin, exchangeRate);
                        result.add(response);
                    }
                    if (span_maint_margin != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_span_maint_margin);
                        response.portfolioName = CommonUtils.divideAndFormat(span_maint_margin, exchangeRate);
                        result.add(response);
                    }

                    response = new CashPortfolioResponse();
                    // Unlike the rows around it, this row has no null check, so the extended
                    // layout always contains it, even when margin_ratio is absent.
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_margin_ratio);
                    // A ratio, not an amount, so like the percentage below it takes no rate.
                    response.portfolioName = CommonUtils.divideAndFormat(margin_ratio, 1.0);
                    result.add(response);

                    if (worse_proj_init_margin_req != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_avail_pp_fut);
                        response.portfolioName = CommonUtils.divideAndFormat(worse_proj_init_margin_req, exchangeRate);
                        result.add(response);
                    }
                    if (total_option_premium != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_option_premium);
                        response.portfolioName = CommonUtils.divideAndFormat(total_option_premium, exchangeRate);
                        result.add(response);
                    }
                    if (total_option_value != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_option_value);
                        response.portfolioName = CommonUtils.divideAndFormat(total_option_value, exchangeRate);
                        result.add(response);
                    }
                    if (total_equity != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_equity);
                        response.portfolioName = CommonUtils.divideAndFormat(total_equity, exchangeRate);
                        result.add(response);
                    }

                    // trading limit taken from the limit list
                    if (limits != null) {
                        // Every entry coded "TRADING-LIMIT" adds its own row. On each match the
                        // trading_limit field is overwritten with the value already passed through
                        // divideAndFormat, and that result is shown in the row.
                        for (int i = 0; i < limits.size(); i++) {
                            portfolio_response_limit limitResponse = limits.get(i);
                            // Entries lacking either a code or a value are skipped, and the code
                            // must match exactly, including case.
                            if (limitResponse.limit_code != null && limitResponse.limit_value != null) {
                                if (limitResponse.limit_code.equals("TRADING-LIMIT")) {
                                    trading_limit = limitResponse.limit_value;
                                    trading_limit = CommonUtils.divideAndFormat(trading_limit, exchangeRate);
                                    // The row is added only when formatting returns a non-null
                                    // string; with two matching entries, two trading-limit rows
                                    // appear.
                                    if (trading_limit != null) {
                                        response = new CashPortfolioResponse();
                                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_trading_limit);
                                        response.portfolioName = trading_limit;
                                        result.add(response);
                                    }

                                }
                            }
                        }
                    }

                    // Closes the extended layout, after the trading-limit rows.
                    if (span_init_margin_call != null) {
                        response = new CashPortfolioResponse();
                        response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_span_init_margin_call);
                        response.portfolioName = CommonUtils.divideAndFormat(span_init_margin_call, exchangeRate);
                        result.add(response);
                    }
                }


            } else {
                // Alternate layout: the total-cash label has no currency suffix. Rows follow in
                // this order: P/L, equity, worse initial requirement and its percentage, surplus
                // call, SPAN initial margin, available cash.
                if (total_cash != null) {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_cash);
                    response.portfolioName = CommonUtils.divideAndFormat(total_cash, exchangeRate);
                    response.cashPositions = cash_pos;
                    result.add(response);

                }

                if (pl != null) {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_pl);
                    response.portfolioName = CommonUtils.divideAndFormat(pl, exchangeRate);
                    result.add(response);
                }
                if (total_equity != null) {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_total_equity);
                    response.portfolioName = CommonUtils.divideAndFormat(total_equity, exchangeRate);
                    result.add(response);
                }

                if (worse_init_margin_req != null) {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_worse_init_margin_req);
                    response.portfolioName = CommonUtils.divideAndFormat(worse_init_margin_req, exchangeRate);
                    result.add(response);
                }

                if(worse_init_margin_req_percent != null)
                {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_today_margin_ratio);
                    // The percentage is formatted without the rate division applied to the amounts.
                    response.portfolioName = CommonUtils.divideAndFormat(worse_init_margin_req_percent, 1.0);
                    result.add(response);
                }
                if(surplus_call_amt != null)
                {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_today_surplus_call_amt);
                    response.portfolioName = CommonUtils.divideAndFormat(surplus_call_amt, exchangeRate);
                    result.add(response);
                }
                if(span_init_margin != null)
                {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_span_init_margin);
                    response.portfolioName = CommonUtils.divideAndFormat(span_init_margin, exchangeRate);
                    result.add(response);
                }


                // Available cash is shown under the same available-futures-purchasing-power label
                // used for the projected requirement in the other layouts.
                if (avail_cash != null) {
                    response = new CashPortfolioResponse();
                    response.portfolioCode = AppLanguage.getInstance().getStringRes(R.string.accountsummary_avail_pp_fut);
                    response.portfolioName = CommonUtils.divideAndFormat(avail_cash, exchangeRate);
                    result.add(response);
                }
            }

		} catch (Throwable e) 
		{
			
		}
		
		// Holds every row built before any exception, in insertion order, which is the display
		// order.
		return result;
	}

	/**
	 * Builds a debug string with the product count only when product_pos is non-null; no field is
	 * checked or changed.
	 */
	@Override
	public void validate() 
	{
		if (product_pos != null)
		{
			StringBuilder builder = DebugLog.begin("XMLApiResponseMessage ");
			DebugLog.appendClass(portfolio_response.class, builder, " : ");
			builder.append(product_pos.size()).toString();
		}
	}
}
