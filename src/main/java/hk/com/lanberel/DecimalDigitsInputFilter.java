/*
 * Input filter that lets a numeric field hold at most decimalDigits digits after its first decimal
 * point. Returning null accepts an edit unchanged, and returning "" blocks it.
 */
package hk.com.lanberel;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalDigitsInputFilter implements InputFilter {
    private final int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits){
        this.decimalDigits=decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        boolean foundDecimalPoint = false;
        // index stays -1 and foundDecimalPoint false when the existing text has no point; such
        // edits are always accepted.
        int index=-1;
        int length=dest.length();

        for(int i=0;i<length;i++){
            if(dest.charAt(i)=='.'){
                foundDecimalPoint=true;
                index=i;
                break;
            }
        }

        if(foundDecimalPoint){
            // Blocks a second point, but only when the inserted text is exactly ".".
            if(".".contentEquals(source)){
                return "";
            }else if(dend<=index){
                return null;
            }else if((length-index) > decimalDigits){
                return "";
            }
        }
        return null;
    }
}
