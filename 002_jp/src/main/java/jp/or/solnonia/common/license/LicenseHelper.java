/*
 * Collects helpers for licensing and for tree layout. An instance holds a byte array and a digest
 * algorithm name, SHA-256 by default. computeDigest hashes the stored data, digestOf and
 * hashAndEncode replace the data first, and encodeDigest adds Base64 output. The static members
 * format a license summary, hand out secure random bytes, truncate milliseconds, restyle ranges of
 * a Swing text pane, and position tree nodes. The layout methods mutate one shared LayoutState,
 * and all of them except accumulateExtent choose a vertical or horizontal direction from the style
 * manager's highContrast flag.
 */
package jp.or.solnonia.common.license;

import java.awt.Color;
import java.awt.Rectangle;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jp.or.solnonia.common.core.license.info.LicenseInfo;
import jp.or.solnonia.common.errors.SimpleException;
import jp.or.solnonia.common.errors.StateException;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.Base64Codec;
import jp.or.solnonia.common.util.ByteUtils;
import jp.or.solnonia.common.util.freemind.LayoutState;

public class LicenseHelper
{
  /**
   * One generator is shared by every caller of randomBytes and is created on the first call.
   */
  private static SecureRandom random = null;
  
  private String digestAlgorithm = "SHA-256";
  private boolean encodeEnabled = true;
  
  private byte[] data = null;
  
  @SuppressWarnings("unused")
  private boolean verifyEnabled = true;
  
  
  public static String describeLicense(final LicenseInfo lic, boolean omitHash)
  {
    String result = null;
    // A null license returns null rather than empty text. Flags, validity and activation date are
    // dereferenced without checks, so they must be non-null.
    if(lic == null){ return null; }
    
    int lID = lic.getLicenseId();
    LicenseFlags fl = lic.getFlags();
    LicenseValidity key = lic.getValidity();
    
    //提出情報を準備
    StringBuilder sLicInfoSts = new StringBuilder();
    sLicInfoSts.append("License ID: " + lID );
    sLicInfoSts.append("\n\n");
    sLicInfoSts.append("Type: " + fl.getLicenseType().toString() );
    sLicInfoSts.append("\n");
    sLicInfoSts.append("Type-MajorVersionPurchased: " + fl.getMajorVersion() );
    sLicInfoSts.append("\n");
    sLicInfoSts.append("Type-Subscription: " + fl.getSubscription() );
    sLicInfoSts.append("\n");
    sLicInfoSts.append("Type-Personal: " + fl.getPersonal() );
    sLicInfoSts.append("\n\n");
    sLicInfoSts.append("Validity-NotBefore: " + key.getNotBefore() );
    sLicInfoSts.append("\n");
    sLicInfoSts.append("Validity-NotAfter: " + key.getNotAfter() );
    sLicInfoSts.append("\n\n");
    sLicInfoSts.append("Support ID: " + lic.getSupportId() );
    sLicInfoSts.append("\n");
    sLicInfoSts.append("Support-ActivationDate: " + lic.getActivationDate().toDateString()  );
    sLicInfoSts.append("\n");
    // With omitHash true, the device and user hash lines are left out and the text ends after the
    // activation date line.
    if(omitHash == false)
    {
      sLicInfoSts.append("Support-DeviceIDHash: " + lic.getDeviceIdHash() );
      sLicInfoSts.append("\n");
      sLicInfoSts.append("Support-UserIDHash: " + ByteUtils.toHexString(lic.getUserIdHash()) );
    }
    result = sLicInfoSts.toString();
    return result;
  }
  
  public static byte[] randomBytes(int count)
  {
    if(random==null){ random = new SecureRandom(); }
    byte[] result = new byte[count];
    random.nextBytes(result);
    return result;
  }
  
  public LicenseHelper(){};
  
  /**
   * 準備済みのbytesをパラメータとして設定し、コーダーをインスタンス化する
   * @param source
   */
  public LicenseHelper(final byte[] source){ this.data = source; };
  
  /**
   * エンコーダー・ダイジェストに通すデータを設定する
   * @param source
   */
  public void setData(final byte[] source){  this.data = source; }
  
  /**
   * Base64出力の改行を無効にする
   * @param set
   */
  public void setEncodeEnabled(final boolean set){ this.encodeEnabled = false; }
  
  
  /**
   * ダイジェストアルゴリズムを指定する <br />
   * 名称は java.security.MessageDigest から：<br />
   * @param algoName
   * @see java.security.MessageDigest
   */
  public void setDigestAlgorithm(String algoName){ this.digestAlgorithm = algoName; }
  
  /**
   * オリジナルデータのダイジェストを取得する <br />
   * @return MessageDigest.digest(this.data)、データ未設定ならnull
   * @see java.security.MessageDigest
   * @throws SimpleException
   */
  public byte[] computeDigest()
    throws SimpleException
  {
  	MessageDigest dig = null;
    byte[] result = null;
    
    try
    {
    	// When no data is set, this returns null instead of throwing, and encodeDigest passes that
    	// null on to the codec.
    	if(this.data == null){ return null; }
    	// A new MessageDigest is obtained on every call, so no digest state carries over between
    	// calls. An unknown algorithm name comes out as a SimpleException carrying the original
    	// message.
    	dig = MessageDigest.getInstance(this.digestAlgorithm);
    	result = dig.digest(this.data);
      return result;
    }
    catch (NoSuchAlgorithmException e) {
      throw new SimpleException(e.getMessage());
    }
  }
  
  /**
   * パラメータのダイジェストを返す
   * @param source 元のデータ
   * @return digest data
   * @throws SimpleException
   */
  public byte[] digestOf(byte[] source)
    throws SimpleException
  {
    // This replaces the stored data, so a later computeDigest or encodeDigest on the same instance
    // also hashes source.
    setData(source);
    return computeDigest();
  }
  
  /**
   * オリジナルデータのダイジェストをBase64エンコードして返す <br />
   * @throws SimpleException
   * @throws StateException
   */
  public String encodeDigest()
    throws SimpleException, StateException
  {
    String encodedDigest = null;
    
    Base64Codec converter  = null;
    converter = new Base64Codec();
    // encodeEnabled decides whether the Base64 text contains line breaks.
    converter.setLineBreaks(this.encodeEnabled);
    
    encodedDigest = converter.encode(this.computeDigest());
    return encodedDigest;
  }
  
  /**
   * パラメータのダイジェストをエンコードして返す
   * @param source 元のデータ
   * @return digest data
   * @throws SimpleException
   * @throws StateException
   */
  public String hashAndEncode(byte[] source)
    throws SimpleException, StateException
  {
    setData(source);
    return encodeDigest();
  }
  
  /**
   * ノードの配置位置を中央揃えで設定する
   * @param ttnd - tree node
   * @param slyt - layout states
   * @param vwRoot
   */
  public static void placeCentered(final TreeNode ttnd, final LayoutState slyt, LayoutContainer vwRoot)
  {
    StyleManager ssm = vwRoot.getStyleManager();
    boolean isHighContrast = ssm.highContrast;
    
    // In high-contrast mode the node is centered vertically and indented by half the padding, and
    // the offset is set along X. Otherwise the node is centered horizontally, moved down by half
    // the padding, and the offset is set along Y.
    if(isHighContrast)
    {
      int dwHC, dhHC, doyHC;
      float oyHC;
      
      slyt.nodeWidth = ttnd.getNodeSize().width; slyt.nodeHeight = ttnd.getNodeSize().height;
      dhHC = slyt.nodeHeight; dwHC = slyt.nodeWidth;
      // Example: cell height 40 and node height 24 give an offset of 8. Integer division drops the
      // half pixel for odd differences, and the offset goes negative if the node is taller than
      // its cell.
      doyHC = (ttnd.getCellSize().height - dhHC) / 2;

      oyHC = slyt.padding;
      
      ttnd.setNodeBounds( new Rectangle(
        slyt.cursorX + (int) (oyHC/2)
        , slyt.cursorY + doyHC
        , dwHC
        , dhHC
      ));
      
      // The offset is assigned, not added: it restarts at this node's tree width plus half the
      // padding.
      slyt.offsetX = ttnd.getTreeSize().width + (int) (slyt.padding / 2) ;
    }
    else{
      slyt.nodeWidth = ttnd.getNodeSize().width; slyt.nodeHeight = ttnd.getNodeSize().height;
      // Example: cell width 100 and node width 60 give an offset of 20.
      int doxHCR = (ttnd.getCellSize().width-slyt.nodeWidth)/2;
      
      ttnd.setNodeBounds( new Rectangle(
        slyt.cursorX + doxHCR
        , slyt.cursorY + (int) (slyt.padding / 2)
        , slyt.nodeWidth
        , slyt.nodeHeight
      ));
      slyt.offsetY = ttnd.getTreeSize().height + (int) (slyt.padding / 2) ;
    }
  }
  
  public static void advanceOffset(final LayoutState slyt, LayoutContainer vwRoot)
  {
    StyleManager ssm = vwRoot.getStyleManager();
    boolean isHighContrast = ssm.highContrast;
    
    // Adds half the spacing along the stacking axis, which is Y in high-contrast mode and X
    // otherwise.
    if(isHighContrast){
      slyt.offsetY += (slyt.spacing / 2);
    }
    else{
      slyt.offsetX += (slyt.spacing / 2);
    }
  }
  
  public static void measureComponent(final TreeNode ttnd, LayoutState slyt, LayoutContainer vwRoot)
  {
    StyleManager ssm = vwRoot.getStyleManager();
    boolean isHighContrast = ssm.highContrast;
    
    slyt.nodeWidth = ttnd.getNodeSize().width; slyt.nodeHeight = ttnd.getNodeSize().height;
    // In high-contrast mode the spacing pads the height and twice the padding pads the width;
    // otherwise the roles swap. Example: a 100x20 node with spacing 10 and padding 6 gives 112x30
    // in high-contrast mode and 120x26 otherwise.
    if(isHighContrast){
      slyt.extentHeight = slyt.nodeHeight + slyt.spacing;
      slyt.extentWidth = slyt.nodeWidth + slyt.padding * 2;
    }
    else{
      slyt.extentHeight = slyt.nodeHeight + slyt.padding;
      slyt.extentWidth = slyt.nodeWidth + slyt.spacing * 2;
    }
    
    // The integer bounds truncate the extents, and the node's extent is set with a third argument
    // of 0.
    slyt.boundsWidth = (int) slyt.extentWidth;
    slyt.boundsHeight = (int) slyt.extentHeight;
    ttnd.setExtent(slyt.boundsWidth, slyt.boundsHeight, 0);
  }
  
  public static void accumulateOffset(TreeNode ttnd, LayoutState slyt, LayoutContainer vwRoot)
  {
    StyleManager ssm = vwRoot.getStyleManager();
    boolean isHighContrast = ssm.highContrast;
    
    if(isHighContrast){
      // Moves along the stacking axis by the node's own advance value.
      slyt.offsetY += ttnd.getAdvance();
    }
    else{
      slyt.offsetX += ttnd.getAdvance();
    }
  }
  
  /**
   * 指定レベルのスタイルに合わせてノードの矩形を配置する
   * @param ttnd
   * @param slyt
   * @param vwRoot
   * @param lv
   */
  public static void placeComponentAt(final TreeNode ttnd, final LayoutState slyt, final LayoutContainer vwRoot, final int lv)
  {
    float shw; float hw;
    float oy;
    
    slyt.nodeWidth = ttnd.getNodeSize().width;
    slyt.nodeHeight = ttnd.getNodeSize().height;
    StyleManager ssm = vwRoot.getStyleManager();
    boolean isHighContrast = ssm.highContrast;
    
    // The style comes from the next level down, lv + 1.
    StyleSet ssh = ssm.getStyleForLevel(lv+1, false);
    
    //Location
    if(isHighContrast)
    {
      // Both branches use half the style's vertical margin as an inset, along X in high-contrast
      // mode and along Y otherwise. After placement the offset moves on by the cell size plus
      // spacing.
      shw=(float)ssh.graphStyle.verticalMargin;
      oy = shw / 2.0f;
      ttnd.setNodeBounds( new Rectangle(
          slyt.originX + slyt.offsetX + (int)oy
          ,slyt.cursorY + slyt.offsetY
          ,slyt.nodeWidth
          ,slyt.nodeHeight
      ));
      slyt.offsetY += ttnd.getCellSize().height + slyt.spacing;
    }
    else{
      hw = (float)ssh.graphStyle.verticalMargin;
      oy = hw / 2.0f;
      ttnd.setNodeBounds( new Rectangle(
          slyt.originX + slyt.offsetX
          ,slyt.cursorY + slyt.offsetY + (int)oy
          ,slyt.nodeWidth
          ,slyt.nodeHeight
      ));
      slyt.offsetX += (ttnd.getCellSize().width + slyt.spacing);
    }
  }
  
  public static void accumulateExtent(TreeNode ttnd, LayoutState slyt, LayoutContainer vwRoot)
  {
    // This method ignores the highContrast flag. It always grows the width by the cell width plus
    // spacing and raises the height to the tallest cell.
    slyt.extentWidth += ttnd.getCellSize().width + slyt.spacing;
    if(slyt.extentHeight < ttnd.getCellSize().height){ slyt.extentHeight = ttnd.getCellSize().height; }
  }
  
  public static void advanceCursor(TreeNode ttnd, LayoutState slyt, LayoutContainer vwRoot)
  {
    StyleManager ssm = vwRoot.getStyleManager();
    boolean isHighContrast = ssm.highContrast;
    
    if(isHighContrast){
      // Moves the cursor past the cell plus spacing. advanceColumn applies the same step to the
      // offset instead.
      slyt.cursorY +=  ttnd.getCellSize().height + slyt.spacing ;
    }
    else{
      slyt.cursorX += ttnd.getCellSize().width + slyt.spacing;
    }
  }
  
  public static void advanceColumn(TreeNode ttnd, LayoutState slyt,  LayoutContainer vwRoot)
  {
    StyleManager ssm = vwRoot.getStyleManager();
    boolean isHighContrast = ssm.highContrast;
    
    if(isHighContrast){
      slyt.offsetY += ttnd.getCellSize().height + slyt.spacing;
    }
    else{
      slyt.offsetX += ttnd.getCellSize().width + slyt.spacing;
    }
  }
  
  public static void expandExtent(TreeNode ttnd, LayoutState slyt, LayoutContainer vwRoot)
  {
    boolean isHighContrast;
    float dw;
    
    StyleManager ssm = vwRoot.getStyleManager();
    isHighContrast = ssm.highContrast;
    
    if(isHighContrast){
      // The stacking axis accumulates cell size plus spacing, while the cross axis only grows to
      // fit the widest or tallest cell.
      slyt.extentHeight += ttnd.getCellSize().height + slyt.spacing;
      dw = (float) ttnd.getCellSize().width ;
      if(slyt.extentWidth < dw){ slyt.extentWidth = dw; } //横幅を更新
    }
    else{
      slyt.extentWidth += ttnd.getCellSize().width + slyt.spacing;
      dw = (float) ttnd.getCellSize().height;
      if(slyt.extentHeight < dw){ slyt.extentHeight = dw; }
    }
  }
  
  public static void placeWithPadding(TreeNode ttnd, LayoutState slyt, StyleSet ssh, LayoutContainer vwRoot)
  {
    boolean isHighContrast;
    int iw=0, ih=0;
    
    iw = ttnd.getTreeSize().width;
    ih = ttnd.getTreeSize().height;
    
    StyleManager ssm = vwRoot.getStyleManager();
    isHighContrast = ssm.highContrast;
    
    if(isHighContrast){
      int bhd = 0;
      // When the subtree is taller than the extent, the extent becomes tree height plus margin and
      // bhd records half the growth. Example: tree height 50, margin 10 and extent 30 give bhd =
      // (50+10-30)/2 = 15 and a new extent of 60.
      if(ih > slyt.extentHeight)
      {
        bhd = (int)((
            ih
            + ssh.graphStyle.verticalMargin
            - slyt.extentHeight
            ) / 2.0f);
        slyt.extentHeight = ( ih+ssh.graphStyle.verticalMargin);
      }
      // The width grows by tree width plus spacing on every high-contrast call, whether or not the
      // height changed.
      slyt.extentWidth += (iw + slyt.spacing);
      ttnd.setExtent( (int)slyt.extentWidth
          ,(int)slyt.extentHeight
          ,(bhd)
          );
    }
    else{
      int byi = 0;
      // Mirrors the high-contrast case using width and the horizontal margin; here the height
      // simply grows by the padding.
      if(iw > slyt.extentWidth)
      {
        byi = (int)((
            iw
            + ssh.graphStyle.horizontalMargin
            - slyt.extentWidth) / 2.0f);
        slyt.extentWidth = (iw + ssh.graphStyle.horizontalMargin);
      }
      slyt.extentHeight += slyt.padding;
      ttnd.setExtent( (int)slyt.extentWidth
          ,(int)slyt.extentHeight
          ,(byi)
          );
    }
  }
  
  /**
   * 指定範囲の文字列を置き換える
   * @param comp
   * @param cpos
   * @param len
   * @param s
   */
  public static void replaceText(JTextPane comp, int cpos, int len, String s)
  {
    Document doc = comp.getDocument();
    try
    {
      // The text is removed before the insert at the same position. If the insert fails, the
      // removed text stays gone, and a bad range is only printed, not rethrown.
      doc.remove(cpos, len);
      doc.insertString(cpos, s, null);
    }
    catch (BadLocationException e)
    {
      e.printStackTrace();
    }
  }
  
  public static void highlightText(JTextPane comp, int cpos, int len, boolean isError)
  {
    String msg = null;
    Document doc = comp.getDocument();
    
    
    try
    {
      // The text is read before removal so it can be put back at the same position with new
      // attributes.
      msg = doc.getText(cpos, len);
      doc.remove(cpos, len);
      
      SimpleAttributeSet sas = null;
      
      // Only errors get an attribute set, white bold text on blue; otherwise null attributes are
      // passed to insertString.
      if(isError)
      {
        sas = new SimpleAttributeSet();
        StyleConstants.setForeground(sas, Color.WHITE);
        StyleConstants.setBackground(sas, Color.BLUE);
        StyleConstants.setBold(sas, true);
      }
      
      doc.insertString(cpos, msg, sas);
    }
    catch (BadLocationException e)
    {
      e.printStackTrace();
    }
    
    
  }
  
  public static long roundToSecond(long tLong, long edLong)
  {
    // Drops the millisecond remainder, so 12345 becomes 12000. For negative input the remainder is
    // also negative, so -1500 becomes -1000, moving toward zero.
    long slimed = (tLong % 1000);
    long rtim = tLong - slimed;
    return rtim;
  }
}
