/*
 * Data holder pairing a portfolio's code and name with its list of cash position records.
 */
package hk.com.lanberel.ui.cashportfolio;

import hk.com.lanberel.xml.model.portfolio_response_cash;

import java.util.ArrayList;

public class CashPortfolioResponse 
{
	public String portfolioCode		= null;
	public String portfolioName		= null;
	public ArrayList<portfolio_response_cash> cashPositions;
}
