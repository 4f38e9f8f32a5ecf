/*
 * Restarts an existing Word list numbering at one by adding a level override to the numbering
 * instance looked up by its id. Instances also hold a map and a default level of three, both set
 * in the constructor.
 */
package jp.or.solnonia.common.util.serializers.docx;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFNum;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumLvl;

public class TWMWordStyleUtil {

    private Map numberingCache;
    private BigInteger defaultLevel;

    public TWMWordStyleUtil() {
        numberingCache = new HashMap();
        defaultLevel = new BigInteger("3");
    }

    public static XWPFNum restartNumbering(XWPFNumbering numbering, BigInteger numId) {
        if (numbering != null && numId != null) {
            XWPFNum num = numbering.getNum(numId);
            // The override covers level 0 only, and its start value of 1 makes the top level count
            // from 1 again; deeper levels get no override here.
            CTNumLvl lvl = num.getCTNum().addNewLvlOverride();
            lvl.setIlvl(BigInteger.ZERO);
            CTDecimalNumber number = lvl.addNewStartOverride();
            number.setVal(BigInteger.ONE);
            return num;
        } else {
            return null;
        }
    }

    public static void main(String[] args) {

    }

}
