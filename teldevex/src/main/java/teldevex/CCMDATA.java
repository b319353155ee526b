/*
 * Holds one record's identifying attributes (room, region, order, priority and type) plus a
 * numeric value. The attributes can be set one at a time, all together as ints, or all together
 * parsed from strings. Subclasses read and write the protected fields directly and add their own
 * message text and network fields.
 */
package teldevex;

public class CCMDATA {
	/**
	 * Defaults are zero for room, order and region, 29 for priority and an empty type, as the
	 * no-argument constructor leaves them.
	 */
	protected int room = 0;
	protected int order = 0;
	protected int region = 0;
	protected int priority = 29;
	
	protected String type = "";

	/**
	 * 値を示します
	 */
	public double value=0;

	/**
	 * コンストラクタです
	 */
	public CCMDATA(){

	}

	/**
	 * コンストラクタです
	 * @param room 部屋番号
	 * @param region 地域番号
	 * @param order 順番号
	 * @param priority	優先順位
	 * @param type タイプ
	 */
	public CCMDATA(int room,int region,int order,int priority,String type){
		this.room = room;
		this.region = region;
		this.order = order;
		this.priority = priority;
		this.type = type;
	}

	/**
	 * 属性を設定します
	 */
	public void setAttribute(int room,int region,int order,int priority,String type){
		this.room = room;
		this.region = region;
		this.order = order;
		this.priority = priority;
		this.type = type;

	}

	/**
	 * 属性をセットしようと試みます。
	 * @param room 部屋番号
	 * @param region 地域番号
	 * @param order 順番号
	 * @param priority 優先順位
	 * @param type タイプ
	 * @return セットができたかどうか。
	 */
	public boolean setAttribute(String room,
			String region,
			String order,
			String priority,
			String type){
		// The four current ints are saved first so that a parse failure on any string, a null one
		// included, restores them all. For example, room "3" with region "x" sets room to 3, then
		// fails on region, and room goes back to its old value.
		int _room,_region,_order,_priority;
		_room = this.room;
		_region = this.region;
		_order = this.order;
		_priority = this.priority;
		boolean isSuccess = true;

		try{
			this.room = Integer.parseInt( room );
			this.region = Integer.parseInt( region );
			this.order = Integer.parseInt( order );
			this.priority = Integer.parseInt( priority );
			// Type is assigned only after all four parses succeed, so a failure leaves it
			// unchanged.
			this.type = type;
		}catch(Exception e){
			this.room = _room;
			this.order = _order;
			this.priority = _priority;
			this.region = _region;
			isSuccess = false;
		}
		return isSuccess;
	}

	public int getRoom() {
		return room;
	}

	public void setRoom(int room) {
		this.room = room;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getRegion() {
		return region;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}



}
