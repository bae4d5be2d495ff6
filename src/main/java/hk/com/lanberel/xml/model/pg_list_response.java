package hk.com.lanberel.xml.model;

import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Product group list response. Lookups go through a map keyed "exchange:group" that is built once
 * from pg.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class pg_list_response extends XMLApiResponseMessage {

	/**
	 * inline=true means each group element sits directly under "message" with no wrapper.
	 */
	@ElementList(required = false, inline = true)
	public List<pg_list_response_pg> pg = null;

	/**
	 * HashMap<exchangeCode:groupCode, pg_list_response_pg>, built lazily on first use
	 */
	private HashMap<String, pg_list_response_pg> productGroupMap = null;

	/**
	 * HashMap<lowercase exchangeCode:lowercase groupCode, pg_list_response_pg>, built lazily on first use
	 */
	private HashMap<String, pg_list_response_pg> lowerCaseProductGroupMap = null;

	/**
	 * For exchange "X" and group "FUT" the key is "X:FUT".
	 */
	private String formatExchangeProductGroupCode(String exchangeCode, String pgCode){
		return String.format("%s:%s", exchangeCode,pgCode);
	}

	/**
	 * Stores lowercased keys in a field of its own, separate from the exact-case map.
	 */
	private void generateLowerCaseResponseMapIfNotExist() {
		if(lowerCaseProductGroupMap == null && pg != null) {
			lowerCaseProductGroupMap = new HashMap<String, pg_list_response_pg>();
			for(pg_list_response_pg pg_list_response_pg: pg) {
				lowerCaseProductGroupMap.put(formatExchangeProductGroupCode(pg_list_response_pg.exchange_code.toLowerCase(), pg_list_response_pg.pg_code.toLowerCase()), pg_list_response_pg);
			}
		}
	}
	/**
	 * Does nothing while pg is null, which leaves the map null so later lookups throw and fall
	 * into their catch blocks.
	 */
	private void generateResponseMapIfNotExist() {
		if(productGroupMap == null && pg != null) {
			productGroupMap = new HashMap<String, pg_list_response_pg>();
			for(pg_list_response_pg pg_list_response_pg: pg) {
				productGroupMap.put(formatExchangeProductGroupCode(pg_list_response_pg.exchange_code, pg_list_response_pg.pg_code), pg_list_response_pg);
			}
		}
	}

	/**
	 * @param exchangeCode
	 * @param productGroupCode
	 * @param userInterfaceLanguageType
	 *        1 = English, 2 = Traditional Chinese, 3 = Simplified Chinese
	 * @return localized product group name, if product group or its name not found for the given exchange, use product group code instead
	 */
	public String getLocalizedProductGroupName(String exchangeCode,String productGroupCode, int userInterfaceLanguageType){
		// An unknown group makes pgItem null. The resulting exception is caught, and the code is
		// returned.
		try{
			String result = null;
			pg_list_response_pg pgItem = getProductGroup(exchangeCode, productGroupCode);

			// Any language value other than 1, 2 or 3 leaves result null, so the code is returned.
			switch(userInterfaceLanguageType){
			case 1:
				result = pgItem.eng_name;
				break;
			case 2:
				result = pgItem.big5_name;
				break;
			case 3:
				result = pgItem.gb_name;
				break;
			}
			if(result == null || result.equals("")){
				result = productGroupCode;
			}
			
			return result;
		} catch (Throwable th){
			return productGroupCode;
		}
	}
	
	public pg_list_response_pg getProductGroup(String exchangeCodeAndTradeGroupCode){
		try{
			generateResponseMapIfNotExist();
			// Returns null when the list is absent or the key is unknown.
			return productGroupMap.get(exchangeCodeAndTradeGroupCode);
		}catch(Throwable th){
			return null;
		}
	}
	
	public pg_list_response_pg getProductGroup(String exchangeCode,String productGroupCode){
		return getProductGroup(formatExchangeProductGroupCode(exchangeCode, productGroupCode));
	}

	/**
	 * @param exchangeCode
	 * @param productGroupCode
	 * @return true if product tradable for this exchange
	 */
	public boolean isProductTradableForExchange(String exchangeCode, String productGroupCode){
		try{
			// Matching ignores case on both the exchange and the group code. An "(all)" entry for
			// the exchange makes every group tradable there.
			generateLowerCaseResponseMapIfNotExist();
			//check if all product groups are tradable for this exchange
			String formattedExchangeAll = formatExchangeProductGroupCode(exchangeCode.toLowerCase(), "(all)");
			String formattedExchangeSpecific = formatExchangeProductGroupCode(exchangeCode.toLowerCase(), productGroupCode.toLowerCase());			

			return (lowerCaseProductGroupMap.containsKey(formattedExchangeAll) || lowerCaseProductGroupMap.containsKey(formattedExchangeSpecific));
		}catch(Throwable th){
			// Any failure, such as a null argument or a missing list, falls back to the default
			// answer of tradable.
			return isDefaultProductTradableForExchange(exchangeCode, productGroupCode);
		}
	}

	/**
	 * Always returns true, whatever the arguments.
	 */
	public static boolean isDefaultProductTradableForExchange(String exchangeCode, String productGroupCode){
		//by default always tradable for all exchanges
		return true;
	}

	@Override
	public void validate() {
		if(pg!=null){
			String message = "XMLApiResponseMessage_pg_list_response " + pg_list_response.class + " : " + pg.size();
		}
	}
}
