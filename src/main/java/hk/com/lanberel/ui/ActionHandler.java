/*
 * Contract for handling an action code with a target code and a value, returning a boolean.
 */
package hk.com.lanberel.ui;

public interface ActionHandler 
{
   public boolean handleAction(int action, int target, Object value);
	
}
