/*
 * Base implementation of the Labeled node. It holds the title, label, comment, timestamps, parent,
 * level and active flag, a map of outgoing ArrowLink objects keyed by target id, and an
 * AttributeMap of sectioned properties to which most property methods delegate. A token is created
 * lazily: getToken calls encryptId, which builds a single class-wide IdGenerator on first use and
 * derives the token from the class key bytes combined with getName(). Any earlier token is kept as
 * storedToken, which removeLinkFor uses for virtual nodes. The content type and the checked and
 * attention flags are stored as properties in the System.Edit and System.UI sections.
 */
package jp.or.solnonia.common.util.node2;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.exception.DigestException;
import jp.or.solnonia.common.exception.GenerationException;
import jp.or.solnonia.common.exception.SeedException;
import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.id.CipherMode;
import jp.or.solnonia.common.id.IdEncodingType;
import jp.or.solnonia.common.id.IdGenerator;
import jp.or.solnonia.common.util.ByteUtil;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.AttributeMap;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.node.view.NodeType;

/**
 * NodeBaseクラスは、ノードを表すインタフェースLabeledの基本実装です。<br>
 * 
 */
public abstract class NodeBase implements Labeled {

	/** アイコン情報のテンプレートデータ */
	private static NodeType styleCache = null;

	/** タイトル */
	protected String title = null;

	/** ユーザデータ */
	protected Object userData = null;
	
	/**
	 * このノードの親ノードです。
	 * 最上位（ルート）のノードの場合は、null値となります。
	 */
	protected TwmDataDirNode parent = null;

	/** アクティブフラグ */
	protected boolean active = false;

	/** 階層レベル（インデントのレベル）を保持します。 */
	protected int level = 0;

	/**
	 * ノード参照用の識別値です。
	 */
	protected String token = null;
	/**
	 * Holds the token that the last encryptId replaced, or a value set through setStoredToken;
	 * clearStoredToken empties it.
	 */
	private String storedToken = null;
	
	/** 関連リンク群 */
	protected Map links = new LinkedHashMap();

	/** プロパティストア */
	protected AttributeMap store = null;
	
	/** Node識別子のコーデックです。 */
	private static volatile IdGenerator codec = null;
	
	/** Node識別子の暗号鍵です。MACアドレスを使って生成します。 */
	private static byte[] key = null;
	
	/** コメント・メモ */
	protected String comment = null;

	/** 編集フィールド：本自身の最終更新時間 */
	protected long modifiedTime = 0L;

	/** 編集フィールド：本自身の作成時間 */
	protected long createdTime = 0L;

	/** 編集フィールド：表示ラベル */
	protected String label = null;
	
	private static Map contentTypeNames;
	
	static {
		// Maps each ContentType to the string saved in the ContentType property. None maps to
		// null, so setContentType(None) stores a null text value.
		contentTypeNames = new HashMap();
		// コンテントタイプとプロパティ値の対応を登録します。
		contentTypeNames.put(ContentType.PlainText, "text/plain");
		contentTypeNames.put(ContentType.HTML, "text/html");
		contentTypeNames.put(ContentType.None, null);
	}
	
	/**
	 * コンストラクタ
	 */
	public NodeBase() {
		// Each node gets its own store; only copyFieldsFrom and clone make two nodes share one.
		store = new AttributeMap();
	}

	/**
	 * 本イスタンスの識別値の暗号化オブジェクトを、初期化とともに生成します。<br>
	 * これは初回のみ行います。<br>
	 */
	private static synchronized void initCodec() {

		// codec is volatile and is read without the lock in encryptId. Here it is checked again
		// under the lock, so only one generator is built. It is assigned last, after key, so a
		// thread that sees a non-null codec also sees key.
		if (codec == null) {
			IdGenerator gen = new IdGenerator();
			gen.setPrefix("TId_");
			gen.setRandomEncoding(IdEncodingType.DEFAULT);
			gen.setHashEncoding(CipherMode.DEFAULT);
			try {
				// On a failure of either length setting, the stack trace is printed and codec
				// stays null, so the next encryptId call tries the whole setup again.
				gen.setHashLength(8);
			} catch (GenerationException ex) {
				ex.printStackTrace();
				codec = null;
				return;
			}
			try {
				gen.setRandomLength(8);
			} catch (GenerationException ex) {
				ex.printStackTrace();
				codec = null;
				return;
			}

			// The key bytes are logged in hex at debug level.
			key = AppEnv.getMacAddress();
			AppEnv.logAtLevel(ByteUtil.toHexString(key), 1);
			codec = gen;
		}

	}
	
	/**
	 * 指定された識別子のリンク関係を作成します。
	 * @param targetId ターゲットノードの識別値です。
	 */
	@Override
	public final void createLink(String targetId){

		// A null target is ignored. The source is the token field as it stands, not getToken, so a
		// node whose token was never generated records a null source id.
		if( targetId != null ){
		
			ArrowLink arrow = new ArrowLink();
			arrow.setTargetId(targetId);
			arrow.setSourceId(token);
			// Removing before putting replaces any link to the same target and moves it to the end
			// of the insertion order; a plain put, as in addLink, keeps the old position.
			if( this.links.containsKey(targetId) ){
				links.remove(targetId);
			}
			links.put(targetId, arrow);
		}
	}
	
	/**
	 * このノードのリンク群に指定されたリンク情報を追加します。
	 * @param link ノードリンク情報インスタンスです。
	 */
	@Override
	public final void addLink(ArrowLink link){
		// 同じ名前のリンクがマップ上に存在すれば、既存のを上書きします。
		links.put(link.getTargetId(), link);
	}
	
	/**
	 * このノードのリンク群を取得します。
	 * @return 結果の NodeLink値の配列です。
	 */
	@Override
	public final ArrowLink[] getLinks(){
		ArrowLink[] ret = null;
		
		// No links gives null, not an empty array, so callers must check for null.
		if( (links != null) && (! links.isEmpty()) ){
			// The one-slot array is filled in place when there is exactly one link; otherwise
			// toArray allocates an array of the right size.
			ArrowLink[] dummy = new ArrowLink[1];
			try{
				ret = (ArrowLink[])links.values().toArray(dummy);

			}catch(Exception ex){ ex.printStackTrace();}
		}
		return ret;
	}

	/**
	 * 指定された識別値を持つノードと関係付けられているリンク情報を取得します。
	 * @param targetId リンク対象となるノードの識別値を指定します。
	 * @return ArrowLinkインスタンスを返します。存在しなければ null値となります。
	 */
	@Override
	public final ArrowLink getLink(String targetId){
		return (ArrowLink)links.get(targetId);
	}
	
	/**
	 * このノードが持つすべてのリンク情報の識別値を取得します。<br>
	 * @see ArrowLink
	 */
	@Override
	public final String[] getLinkIds() {
		
		String[] ret = null;
		// Same convention as getLinks: null when empty, otherwise the target ids in insertion
		// order.
		if ((links != null) && (!links.isEmpty())) {
			String[] dummy = new String[1];
			ret = (String[]) links.keySet().toArray(dummy);
		}
		return ret;
	}

	/**
	 * このノードの持つ関連リンク群から、指定されたノードとのリンク情報を削除します。
	 * @param nodeId 関連リンクしているノードの識別値を指定します。
	 */
	@Override
	public final void removeLink(String nodeId){

		if( nodeId != null ){
			ArrowLink arw;

			// A missing link is only logged; the map is left unchanged.
			if( (arw = (ArrowLink)links.get(nodeId)) != null ){
				links.remove(nodeId);

			}else{
				AppEnv.logAtLevel("Failed to remove the link: "
                        + "The nodelink to be removed was not found.",
						1);
			}
		}
	}
	
	/**
	 * 指定されたノードが持つリンク情報を、このノードから削除します。<br>
	 * @param removeNode 関係を破棄するリンク関係にあるノードを指定します。
	 */
	@Override
	public final void removeLinkFor(Labeled removeNode){

		// For a node that TwmDataDirNode.isVirtualNode accepts, the stored token is used as the
		// key instead of the current one.
		String token = removeNode.getToken();

		if( TwmDataDirNode.isVirtualNode(removeNode) ){
			token = removeNode.getStoredToken();
		}
		this.removeLink(token);
	}
	
	/**
	 * このノードを識別するユニークな文字列を暗号化し、token値として登録します。<br>
	 * 
	 * @return 暗号化して得られたToken値です。
	 */
	public final String encryptId(){
		
		// The codec is built on the first token request, not at class load.
		if( codec == null ){
			initCodec();
		}		
		
		// The old token is saved before it is replaced, and removeLinkFor uses it for virtual
		// nodes.
		if( this.token != null ){
			// すでにトークン値が生成されているなら、それを保存。
			this.storedToken = this.token;
		}

		// 鍵とノード名から識別値の元となるバイト列を生成します。
		byte[] enc = ByteUtil.combine(key, this.getName().getBytes());

		try{
			// The seed is the class key followed by the node name encoded in the platform default
			// charset, so renaming the node changes the input for the next call.
			this.token = codec.generate(enc);

		}catch(SeedException ex){
			ex.printStackTrace();
			// On any failure, null is returned and the token keeps its previous value, which
			// storedToken now also holds.
			return null;
			
		}catch(GenerationException ex){
			ex.printStackTrace();
			return null;

		}catch(DigestException ex){
			ex.printStackTrace();
			return null;
		}
		return this.token;
	}
	
	/**
	 * このノードのToken値を取得します。
	 * @return 生成したToken値を取得します。
	 */
	@Override
	public final String getToken(){
		// A token is generated only once per node here; later calls return the cached value until
		// encryptId or setToken changes it.
		if( this.token == null ){
			encryptId();
		}
		return this.token;
	}
	
	/**
	 * このノードのStoredToken値を取得します。
	 */
	@Override
	public final String getStoredToken(){
		return this.storedToken;
	}
	
	/**
	 * このノードのStoredToken値を破棄します。
	 */
	@Override
	public final void clearStoredToken(){
		this.storedToken = null;
	}
	
	/**
	 * 指定されたトークン値をそのまま設定します。<br>
	 * @param token token値として設定したい値をセットします。
	 */
	public final void setToken(String token){
		// storedToken is not touched, unlike in encryptId.
		this.token = token;
	}
	
	/**
	 * このノードのアイコン情報を取得します。
	 */
	@Override
	public NodeType getIconInfo(){
		// No icon information at this level: null.
		return null;
	}
	
	/**
	 * このノードのアイコン文字列を返します。
	 * アイコンファイルの名前文字列です。
	 */
	@Override
	public String getIconName(){
		return null;
	}
	
	// @see java.lang.Object#clone()
	@Override
	public Object clone() throws CloneNotSupportedException{
		// Object.clone is shallow, so the clone shares the links map, the store and the user data
		// object with the original.
		return super.clone();
	}

	/** アクティブフラグを取得します。*/
	@Override
	public final boolean isActive(){ return this.active; }

	/**
	 * このノードに結び付いて利用されるデータを設定します。<br>
	 * @param data ユーザオリジナルのデータオブジェクトを指定します。
	 */
	@Override
	public final void setUserData(Object data){ this.userData = data; }

	/** ユーザ定義データを取得します。*/
	@Override
	public final Object getUserData(){ return this.userData; }
	
	/**
	 * このノードの親ノードを設定します。<br>
	 * @param parent 親ノードです。親ノードが無い場合は、nullを設定します。
	 */
	@Override
	public final void setParent(TwmDataDirNode parent){ this.parent = parent; }
	
	/**
	 * このノードの親ノードを取得します。
	 * @return 親ノードです。親ノードが無い場合は、nullとなります。
	 */
	@Override
	public final TwmDataDirNode getParent(){ return this.parent; }

	/** レベルを取得します。*/
	@Override
	public final int getLevel(){ return this.level; }
	
	/** レベルを設定します。*/
	@Override
	public final void setLevel(int level){ this.level = level; }
	
	/** テキスト・コメントを設定します。*/
	@Override
	public final void setComment(String value){ this.comment = value; }
	
	/** テキスト・コメントを取得します。*/
	@Override
	public final String getComment(){ return this.comment; }

	/** 生成日を取得します。*/
	@Override
	public final Date getCreatedDate(){ return (new Date(this.createdTime)); }

	/** 生成時刻を取得します。*/
	@Override
	public final long getCreatedTime(){ return this.createdTime; }

	/** 最終更新時刻を取得します。*/
	@Override
	public final Date getModifiedDate(){ return (new Date(this.modifiedTime)); }

	/** 最終更新時刻を取得します。*/
	@Override
	public final long getModifiedTime(){ return this.modifiedTime; }

	/**
	 * 表示ラベル文字列を取得します。
	 * @return 表示ラベル文字列です。
	 */
	@Override
	public final String getLabel(){ return this.label; }

	/** 指定された時刻を生成日時として設定します。*/
	@Override
	public final void setCreatedTime(long timeVal){ this.createdTime = timeVal; }

	/** 指定された時刻を修正日時として設定します。*/
	@Override
	public final void setModifiedTime(long timeVal){ this.modifiedTime = timeVal; }

	/** 生成時刻と修正日時を更新します。*/
	@Override
	public final void updateTimestamps(){
		// Both times get one reading of the clock, so on the first call created and modified are
		// equal.
		long now = (new Date()).getTime();

		// 生成時刻が未設定なら現在時刻を設定します。
		if( this.createdTime == 0 ){
			this.createdTime = now;
		}
		this.modifiedTime = now;
	}

	/**
	 * 指定されたNode Link情報の Mapインスタンスから、内容が同じの独立した
	 * 新しい Mapインスタンスを生成して取得します。<br>
	 * @param links 複写するNodeのLink情報を格納したMapインスタンスです。
	 * @return 生成したMapオブジェクトを返します。linksがnullならnull値です。
	 */
	public static Map snapshotLinks(Map links){
		Map ret = null;

		// Every ArrowLink is copied through duplicate, unlike copyFieldsTo, which makes a new map
		// but shares the ArrowLink objects.
		if( links != null ){
			ret = new LinkedHashMap();
			Iterator goner = links.entrySet().iterator();
			for( ; goner.hasNext();  ){
				Map.Entry current = (Map.Entry)goner.next();
				ret.put((String)current.getKey(), ((ArrowLink)current.getValue()).duplicate());

			}
		}
		return ret;
	}
	
	/**
	 * 指定されたプロパティに文字列値を設定します。<br>
	 * @param sname プロパティセクション名を指定します。
	 * @param name プロパティ名を指定します。
	 * @param value 設定するプロパティ値を指定します。
	 */
	@Override
	public final void setTextProperty
	(String sname, String name, String value){

		this.store.setText(sname, name, value);
	}
	
	/**
	 * 指定されたプロパティに論理値を設定します。<br>
	 * @param sname プロパティセクション名を指定します。
	 * @param key プロパティ名を指定します。
	 * @param value 設定するプロパティ値を指定します。
	 */
	@Override
	public final void setBooleanProperty
	(String sname, String key, boolean value){

		this.store.setBoolean(sname, key, value);
	}
	
	/**
	 * 指定されたプロパティに整数値を設定します。<br>
	 * 
	 * @param sname プロパティセクション名を指定します。
	 * @param key プロパティ名を指定します。
	 * @param value 設定するプロパティ値を指定します。
	 */
	@Override
	public final void setIntProperty
	(String sname, String key, int value){

		this.store.setInt(sname, key, value);
	}
	
	/**
	 * 指定されたセクションとプロパティ名をストアに登録します。<br>
	 * @param sname プロパティセクション名を指定します。
	 * @param name プロパティ名を指定します。
	 */
	@Override
	public final void putProperty(String sname, String name){

		this.store.put(sname, name);
	}
	
	/**
	 * 指定されたプロパティにフラグ情報を設定します。<br>
	 * 
	 * @param key プロパティ名を指定します。
	 * @param value 設定するプロパティ値を指定します。
	 */
	public final void setFlagProperty(String key, boolean value){

		// Flags go into the store with a null section name.
		setBooleanProperty(null, key, value);
	}
	
	/**
	 * 指定されたプロパティから、文字列値を取得します。<br>
	 * @param sname プロパティセクション名を指定します。
	 * @param name プロパティ名を指定します。
	 * @return 結果のプロパティ値です。
	 */
	@Override
	public final String getTextProperty(String sname, String name){

		return this.store.getText(sname, name);
	}
	
	/**
	 * このノードの指定されたプロパティデータを取得します。<br>
	 * @param key プロパティ名を指定します。
	 */
	@Override
	public final String getPropertyValue(String key){

		return this.store.getValue(key);
	}
	
	/**
	 * このノードの指定されたプロパティから、論理値として値を取得します。<br>
	 * 
	 * @param sname プロパティセクション名を指定します。
	 * @param key プロパティ名を指定します。
	 * 
	 * @return 結果のプロパティ値です。
	 */
	@Override
	public final boolean getBooleanProperty(String sname, String key){
		return this.store.getBoolean(sname, key);
	}
	
	/**
	 * このノードの指定されたプロパティから、整数値として値を取得します。<br>
	 * @param sname プロパティセクション名を指定します。
	 * @param key プロパティ名を指定します。
	 * 
	 * @return 結果のプロパティ値です。
	 */
	@Override
	public final int getIntProperty(String sname, String key){
		return this.store.getInt(sname, key);
	}
	
	/**
	 * このノードが保持するプロパティの数を返します。<br>
	 * @return このノードが持つプロバティの数を取得します。
	 */
	public final int getPropertyCount(){
		return this.store.count();
	}
	
	/**
	 * 指定されたプロパティ情報をストアに反映します。<br>
	 * 
	 * @param sname プロパティセクション名を指定します。
	 * @param key セクションデータのキーを指定します。
	 */
	@Override
	public final void storeProperty(String sname, String key){
		this.store.storeEntry(sname, key);
	}
	
	/**
	 * 指定されたノードのセクションを削除します。
	 * @param sname 削除したいセクション名を指定します。
	 */
	@Override
	public final void removeSection(String sname){
		this.store.removeSection(sname);
	}

	/**
	 * 指定されたセクションのセクションデータを破棄します。<br>
	 * 
	 * @param sname リセットするセクション名を指定します。
	 */
	@Override
	public final void resetSection(String sname){
		this.store.resetSection(sname);
	}

	/**
	 * このノードのすべてのプロパティを削除します。
	 */
	public final void clearProperties(){

		this.store.clear();
	}

	/**
	 * このノードのすべてのプロパティ群を取得します。
	 */
	@Override
	public final Map getAllProperties(){

		return this.store.getAll();
	}
	
	/**
	 * このノードのプロパティストアを取得します。<br>
	 */
	@Override
	public final AttributeMap getStore() {
		return this.store;
	}

	/**
	 * このノードにプロパティが保持されているかを検査します。<br>
	 * @return 格納されているプロパティが１つでもあれば、trueを返します。
	 */
	@Override
	public final boolean hasProperties() {
		return this.store.hasEntries();
	}
	
	/**
	 * このノードが選択されているかを取得します。<br>
	 * @return 「選択されている」ステータスである場合は trueを返します。
	 */
	@Override
	public final boolean isChecked() {
		// Both the checked and attention states are kept as boolean properties in the System.UI
		// section, so copying or replacing the store also carries them.
		return getBooleanProperty("System.UI", "Checked");
	}
	
	/**
	 * このノードの選択ステータスを指定します。<br>
	 * @param select「選択されている」ステータスをセットします。
	 */
	public final void setChecked(boolean select) {
		setBooleanProperty("System.UI", "Checked", select);
	}
	
	/**
	 * このノードが注目されているステータスかを取得します。<br>
	 * @return 「注目対象である」ステータスである場合は trueを返します。
	 */
	@Override
	public final boolean isAttentionRequested() {
		return getBooleanProperty("System.UI", "ReqAttention");
	}
	
	/**
	 * このノードの注目ステータスを指定します。<br>
	 * @param req「注目されなければならないか」ステータスをセットします。
	 */
	public final void setAttentionRequested(boolean req) {
		setBooleanProperty("System.UI", "ReqAttention", req);
	}
	
	// -------------------------------------------------------------------------------
	//
	// -------------------------------------------------------------------------------
	/**
	 * このNodeの各フィールドの値を指定された Nodeインスタンスにコピーします。<br>
	 * @param node コピー先の Nodeインスタンスを指定します。
	 */
	@Override
	public final boolean copyFieldsTo(Labeled node){
		// A target that is not a NodeBase throws ClassCastException. The store is duplicated, but
		// parent, level, token, storedToken and user data are not copied.
		NodeBase target = (NodeBase)node;

		target.active = this.active;
		target.store = this.store.duplicate();
		target.createdTime = this.createdTime;
		target.modifiedTime = this.modifiedTime;
		target.title = this.title;
		target.label = this.label;
		target.comment = this.comment;
		// A new map, but with the same ArrowLink instances as this node.
		target.links = new LinkedHashMap(this.links);

		return true;
	}
	
	/**
	 * 指定された Nodeインスタンスの各フィールドの値を、このノードにコピーします。<br>
	 * 
	 * @param node ソースの Nodeインスタンスを指定します。
	 */
	@Override
	public final boolean copyFieldsFrom(Labeled node){
		// Unlike copyFieldsTo, this method does not copy active, and it takes the source's store
		// and links map by reference.
		if( node == null ){
			AppEnv.logAtLevel("##### parameter is NULL.", 1);
			return false;
		}
		NodeBase target = (NodeBase)node;

		// After this, both nodes share one store and one links map, so a change through either
		// node shows in both.
		this.store = target.store;
		this.createdTime = target.createdTime;
		this.modifiedTime = target.modifiedTime;
		this.title = target.title;
		this.label = target.label;
		this.comment = target.comment;
		this.links = target.links;
		
		return true;
	}
	
	/**
	 * このノードが Token値を持つかを検査します。<br>
	 * @return 持っていれば true値を返します。
	 */
	public final boolean hasToken(){
		if( this.token == null ) return false;
		return true;
	}
	
	/**
	 * 引数で指定されたノードが、自身から親をたどる経路に存在するかを検査します。<br>
	 * 
	 */
	@Override
	public final boolean isDescendantOf(Labeled target){
		if( target == null ) return false;
		return isAncestor(target, this);
	}

	private boolean isAncestor(Labeled target, Labeled node){
		
		boolean res = false;
		
		// A node counts as its own ancestor, so isDescendantOf(this) is true; otherwise the parent
		// chain is followed up to a node with no parent.
		if( node.equals(target) ) return true;
		
		TwmDataDirNode parent = node.getParent();
		if( parent != null ){
			res = isAncestor(target, parent);
		}
		if( res ) return true;
		return false;
	}
	
	/**
	 * 葉ノードかどうかを取得します。<br>
	 * このクラスでは falseを返します。
	 */
	@Override
	public boolean isLeaf(){ return false; }
	
	/**
	 * 保存しておくトークン値を設定します。<br>
	 * @param storedToken token値を指定します。
	 */
	@Override
	public final void setStoredToken(String storedToken){
		this.storedToken = storedToken;
	}

	/**
	 * コンテントタイプヘッダ情報を持つプロパティに応じた記述形式を設定します。
	 * @param ctype コンテントタイプを指定します。
	 */
	@Override
	public final void setContentType(ContentType ctype){
		// A ContentType missing from the map gives null, the same as None.
		String stored = (String)contentTypeNames.get(ctype);

		this.setTextProperty("System.Edit",
				"ContentType", stored);
	}
	
	/**
	 * 設定されているコンテントタイプヘッダ情報プロパティをもとにして、
	 * 本ドキュメントの表示形式を取得します。<br>
	 */
	@Override
	public final ContentType getContentType() {
		
		String stored
			= getTextProperty("System.Edit",
					"ContentType");

		// Any stored string that matches neither mapped value is treated as None.
		if ( stored == null ) {
			return ContentType.None; 
		} else if (stored.equals(contentTypeNames.get(ContentType.HTML))) {
			return ContentType.HTML;
		} else if (stored.equals(contentTypeNames.get(ContentType.PlainText))) {
			return ContentType.PlainText;
		}
		return ContentType.None; 
	}
	
	/**
	 * 設定されているコンテントタイプヘッダ情報プロパティをもとにして、<br>
	 * 形式がプレーンテキストかどうかを検査します。<br>
	 */
	@Override
	public final boolean isPlainTextType() {
		
		ContentType type = getContentType();
		
		// None counts as plain text, so a node with no ContentType property is plain text; only
		// HTML gives false.
		if( (type != ContentType.None)
				&& (type != ContentType.PlainText) ) return false;
		
		return true;
	}
}
