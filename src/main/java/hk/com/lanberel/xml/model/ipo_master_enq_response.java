/*
 * Maps an XML "message" reply from the IPO master enquiry into two parallel lists, one of IPO
 * records and one of quantity rows, using Simple XML with every element optional. Quantity rows
 * are linked to an IPO only by matching id strings, so each lookup helper rebuilds the filtered
 * row list from ipo_qty on every call. Index-based getters depend on that filtered order.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Default(value= DefaultType.FIELD, required=false)
@Root(name="message",strict=false)
public class ipo_master_enq_response extends XMLApiResponseMessage implements Serializable { 

    @ElementList(inline=true,required=false)
    public List<ipo_master_enq_response_ipo> ipo;
    
    @ElementList(inline=true,required=false)
    public List<ipo_master_enq_response_ipo_qty> ipo_qty;

    /**
     * Keeps entries whose eipo flag is exactly "Y", in their XML order. If ipo is null, the loop
     * throws, the catch absorbs it and an empty list is returned.
     */
    public ArrayList<ipo_master_enq_response_ipo> getEIPO()
    {
    	ArrayList<ipo_master_enq_response_ipo> res  = new ArrayList<ipo_master_enq_response_ipo>();
    	try 
    	{
    		for ( ipo_master_enq_response_ipo item : ipo)
    		{
    			if( "Y".equals(item.eipo))
    				res.add(item);
    		}
    	} catch ( Exception ex)
    	{
    	}
    	
    	return res;
    }
    
    /**
     * The index refers to the list rebuilt by getIPOQty for the same IPO, so position i matches
     * position i of getIPOQtyTitleArray. An index outside that list throws
     * IndexOutOfBoundsException.
     */
    public String getIPOAmountValueAt(ipo_master_enq_response_ipo ipoItem, int i) 
    {
		return getIPOQty(ipoItem).get(i).amount;
	}


	/**
	 * A linear scan keeps rows whose id equals the IPO's id, in XML order. If ipo_qty is null, the
	 * trace is printed and an empty list is returned.
	 */
	public ArrayList<ipo_master_enq_response_ipo_qty> getIPOQty( ipo_master_enq_response_ipo ipoItem) {
		
		String id = ipoItem.id;
		ArrayList<ipo_master_enq_response_ipo_qty> res  = new ArrayList<ipo_master_enq_response_ipo_qty>();
		try
		{
			for ( ipo_master_enq_response_ipo_qty item : this.ipo_qty)
			{
				if ( item.id.equals(id))
				{
					res.add(item);
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return res;
	}


	/**
	 * Each title is the row's qty passed through CommonUtils.formatStringThree, one title per
	 * matching row.
	 */
	public String[] getIPOQtyTitleArray(ipo_master_enq_response_ipo ipoItem) {
		
		ArrayList<ipo_master_enq_response_ipo_qty> qtyArray = getIPOQty(ipoItem);
		String[] res = new String[qtyArray.size()];
		for ( int i = 0 ; i < qtyArray.size(); i++)
		{
			res[i] =  CommonUtils.formatStringThree(qtyArray.get(i).qty);
		}
		return res;
	}

	public String getIPOQtyValueAt(ipo_master_enq_response_ipo ipoItem, int i) 
	{
		return getIPOQty(ipoItem).get(i).qty;
	}

    @Override
    public void validate()
    {
    	
    	if ( ipo != null)
    	{
    		String message = "XMLApiResponseMessage ipo " + ipo_master_enq_response.class + " : " + ipo.size();
    	}
    	if ( ipo_qty != null)
    	{
    		String message = "XMLApiResponseMessage ipo_qty " + ipo_master_enq_response.class + " : " + ipo_qty.size();
    	}
    }
    
}
