/*
 * Runs a one-second cycle on top of UECS_Manager that logs greenhouse CCM data, derives extra
 * values and sends scheduled CCMs. Each tick reports panel error codes, publishes the time, and
 * reloads the send schedule when its file's modification time advances. At second 0 of each minute
 * it computes derived records, checks alerts, adds to the daily statistics, sends scheduled values
 * and appends a CSV row plus SQL inserts through makeLog. It also refreshes the
 * environment-control panels, the web table and the graphs. Every ten minutes, or on the save
 * button, saveData flushes logadata, logadataUnknown and sqlList, and the flag remakeHeader
 * carries new-column news from makeLog to saveData.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import teldevex.CCMDATARecE10;
import teldevex.CCMDATASendE10;
import teldevex.UECS_Manager;

/**
 * UECS測定用タイマータスク
 */
public class MyTask extends UECS_Manager {

	/**
	 * Scratch buffer for copying the on-screen system log into the syslog file; it is emptied
	 * before each use so earlier text is not written twice.
	 */
	private StringBuffer tempStrBuf;
	/**
	 * Packets received since the previous tick: everyRecPacketTask adds one per packet and task
	 * shows then zeroes it, so with the 1000 ms interval the label reads packets per second.
	 */
	private int count;
	/**
	 * Reset to the current time at the start of each tick, so every second, minute and hour check
	 * in one tick reads the same instant.
	 */
	private Calendar cal;
	/**
	 * One mutable timestamp shared by the file names, CSV rows, SQL timestamps and graph points;
	 * task and saveData update it in place instead of replacing it.
	 */
	private Date date;
	/**
	 * Source of the configured collections read by task: daily report, enthalpy, absolute-humidity
	 * and vapour maps, the ventilation and alert lists, and the graph maps.
	 */
	private ReadInitFile rif;
	private Iterator<CCMDATARecE10> itrrec;
	private Iterator<String> itr;
	/**
	 * CSV rows for registered CCMs, one per minute from makeLog, held until saveData appends them
	 * to log_file and empties the buffer.
	 */
	private StringBuffer logadata;
	/**
	 * The same kind of rows for unknown CCMs, with one column per entry of myData.unKnownCCM in
	 * list order.
	 */
	private StringBuffer logadataUnknown;
	/**
	 * Holds the routine, one-time and immediate send lists; task compares its file's lastModified
	 * with lastmodifiedSendFile on every tick.
	 */
	private ReadSendFile rsf;
	/**
	 * INSERT statements collected by makeLog while the database update radio button is selected;
	 * the ten-minute flush and the save button send and then clear them.
	 */
	private List<String> sqlList = new ArrayList<>();

	private CCMDATASendE10 tempSend;

	/**
	 * File name prefixes; the suffix from sdffile ("_yyyyMMdd_HHmmss") is the start time, so each
	 * run writes to its own files under ./DATA.
	 */
	private final String logfilebase = "uecslog";
	private final String logfilebaseUnknown = "unknownuecslog";
	private final String syslogbase = "syslog";
	private final String datadirectory = "./DATA";

	File syslog;
	File log_file;
	File log_file_unknown;
	/**
	 * Human-readable timestamp used in the first CSV column and in alert mails.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat sdffile = new SimpleDateFormat("_yyyyMMdd_HHmmss");
	/**
	 * Fourteen digits with no separators, put into the SQL VALUES list unquoted as a number.
	 */
	SimpleDateFormat sdfsql = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * At most three decimals with no trailing zeros: 21.45678 is logged as 21.457 and 20.0 as 20.
	 * The root locale's dot keeps the CSV columns and the SQL values apart on any default locale.
	 */
	DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	/**
	 * Modification time of the send file as last loaded; it stays 0 if the file is missing at
	 * start, so a file that appears later still counts as newer and gets loaded by task.
	 */
	private long lastmodifiedSendFile;
	private String probe;
	private CCMDATARecE10 tempRec;
	/**
	 * How many unknown CCMs have already been announced in the log panel; task announces only the
	 * entries from this index on.
	 */
	private int numUnknownRec;
	private String tablefile;
	private String xmlfile;
	/**
	 * Unknown-CCM count seen by the last makeLog; growth past it sets remakeHeader.
	 */
	private int countUnknown;
	/**
	 * True when unknown-CCM columns were added since the last flush; the flush passes it to
	 * saveData and then resets it.
	 */
	private boolean remakeHeader;

	/**
	 * コンストラクタ
	 * @param initfile イニシャライズファイル
	 */
	public MyTask(String initfile, String sendfile, String _tablefile, String _xmlfile) throws SocketException {
		// The base class is set up first because ReadInitFile and put_sendCCM below work on the
		// inherited myData.
		super();
		tablefile = _tablefile;
		xmlfile = _xmlfile;
		tempStrBuf = new StringBuffer();
		countUnknown = 0;
		numUnknownRec = 0;
		tempRec = new CCMDATARecE10();
		count = 0;
		lastmodifiedSendFile = 0;
		remakeHeader = false;

		/**UECS1秒タイマーの設定*/
		this.timer_interval_ms = 1000;
		/**カレンダーの取得*/
		cal = GregorianCalendar.getInstance();
		/**イニシャライズファイルのオープン*/
		rif = new ReadInitFile(initfile, this.myData);

		/**出力送信ファイルのオープン*/
		rsf = new ReadSendFile(sendfile);
		// Routine and one-time entries are registered as send CCMs under their names so
		// setSendValue can later find them; the immediate list is only applied when task sees the
		// file change.
		if(rsf.sendFile.exists()){
			lastmodifiedSendFile = rsf.sendFile.lastModified();
			/**ルーチン送信リストセット*/
			for(int i = 0; i< rsf.routineList.size(); i++)
				this.myData.put_sendCCM(rsf.routineList.get(i).getName(),
										new CCMDATASendE10(
											 rsf.routineList.get(i).getRoom(),
											 rsf.routineList.get(i).getRegion(),
											 rsf.routineList.get(i).getOrder(),
											 rsf.routineList.get(i).getPriority(),
											 rsf.routineList.get(i).getType())
										);
			/**1回だけ送信リストセット*/
			for(int i = 0; i< rsf.oneTimeList.size(); i++)
				this.myData.put_sendCCM(rsf.oneTimeList.get(i).getName(),
										new CCMDATASendE10(
											 rsf.oneTimeList.get(i).getRoom(),
											 rsf.oneTimeList.get(i).getRegion(),
											 rsf.oneTimeList.get(i).getOrder(),
											 rsf.oneTimeList.get(i).getPriority(),
											 rsf.oneTimeList.get(i).getType())
										);
		}

		/**ログバッファの初期化*/
		logadata = new StringBuffer();
		logadataUnknown = new StringBuffer();

		// Taken once so the three log files created here share the same time suffix.
		date = new Date();
		/**時刻設定*/
		this.myData.put_sendCCM("Time", new CCMDATASendE10(0, 0, 0, 10, "Time"));
		/**日付設定*/
		this.myData.put_sendCCM("Date", new CCMDATASendE10(0, 0, 0, 10, "Date"));

		// The data directory is relative to the working directory, and mkdir creates only that
		// last level.
		File directory = new File(this.datadirectory);
		if(!directory.exists()){
			directory.mkdir();
		}
		// The registered-CCM log gets its header at once in overwrite mode, while the unknown-CCM
		// log and the syslog are created on their first write.
		log_file = new File(this.datadirectory+"/"+(this.logfilebase+(sdffile.format(date))+".csv"));
		fileWrite(makeHeader(false), false, log_file);
		log_file_unknown = new File(this.datadirectory+"/"+(this.logfilebaseUnknown+(sdffile.format(date))+".csv"));
		syslog = new File(this.datadirectory+"/"+(this.syslogbase+(sdffile.format(date))+".txt"));
	}

	/**
	 * ロギングコントロールクラスにテキストを追加するメソッド
	 * @param str
	 */
	private void appendUECSLoga(String str){
		// Sends the text to the application's log panel through appendTextWithDate.
		UECSLoga_E10_2012Mie1.appendTextWithDate(str);
	}

	/**
	 * 1秒毎に実行されるタスク
	 */
	@Override
	public void task(){

		super.task();

		/**ftpからのエラーを出力*/
		if(UECSLoga_E10_2012Mie1.jPanelFTP.ftperror != 0){
			appendUECSLoga("FTPエラーが発生しました("+Integer.toString(UECSLoga_E10_2012Mie1.jPanelFTP.ftperror)+")");
			UECSLoga_E10_2012Mie1.jPanelFTP.ftperror = 0;
		}

		if(UECSLoga_E10_2012Mie1.jPanelPostgre.postgreserror != 0){
			appendUECSLoga("データベースエラーが発生しました("+Integer.toString(UECSLoga_E10_2012Mie1.jPanelPostgre.postgreserror)+")");
			UECSLoga_E10_2012Mie1.jPanelPostgre.postgreserror = 0;
		}

		/**システムログ保存の要求があったかどうか*/
		if(UECSLoga_E10_2012Mie1.saveSysLog){
			// The panel text is appended to the syslog file and the panel is then cleared, so the
			// next save writes only newer lines.
			this.tempStrBuf.delete(0, this.tempStrBuf.length());
			tempStrBuf.append(UECSLoga_E10_2012Mie1.getText());
			fileWrite(this.tempStrBuf, true, this.syslog);
			UECSLoga_E10_2012Mie1.clearText();
			appendUECSLoga("syslog.txtを更新しました。");
			UECSLoga_E10_2012Mie1.saveSysLog = false;
		}

		// Shows how many packets arrived during the last second, then restarts the count.
		UECSLoga_E10_2012Mie1.jLabelPacketCount.setText("受信パケット: "+Integer.toString(count)+" /秒");
		count = 0;

		/**時間と日付を更新*/
		this.cal.setTimeInMillis(System.currentTimeMillis());
		this.date.setTime(System.currentTimeMillis());

		/**未登録CCM受信を表示*/
		int tempsize = this.myData.unKnownCCM.size();
		// The unknown-CCM list only grows here, so the entries from numUnknownRec up to tempsize
		// are the ones new since the last tick.
		if(tempsize > numUnknownRec){
			for(int i=numUnknownRec; i<tempsize; i++)
				appendUECSLoga("未登録のCCM \""+this.myData.unKnownCCM.get(i).getType()+"\" がIPアドレス \""+this.myData.unKnownCCM.get(i).address.toString()+"\" から受信しました。");
			numUnknownRec = tempsize;
		}

		if(UECSLoga_E10_2012Mie1.sendTime){
			// Time is encoded as HHMMSS, so 14:05:09 becomes 14*10000 + 5*100 + 9 = 140509; it is
			// set on every tick while sendTime is on.
			this.setSendValue("Time", cal.get(Calendar.HOUR_OF_DAY)*10000 +  cal.get(Calendar.MINUTE)*100 + cal.get(Calendar.SECOND));
		}

		/**送信ファイルの更新確認*/
		if(rsf.sendFile.lastModified() > this.lastmodifiedSendFile){
			// Recording the new time first means the reload runs once per change of the file.
			lastmodifiedSendFile = rsf.sendFile.lastModified();

			// One-time entries are rebuilt from the file, so entries removed from the file stop
			// being scheduled.
			rsf.oneTimeList.clear();
			rsf.parseSendFile(false);

			// clear_sendCCM removes every send CCM, including Time and Date, so both are
			// registered again before the schedule lists so that the setSendValue calls for them
			// keep finding an entry.
			this.myData.clear_sendCCM();
			this.myData.put_sendCCM("Time", new CCMDATASendE10(0, 0, 0, 10, "Time"));
			this.myData.put_sendCCM("Date", new CCMDATASendE10(0, 0, 0, 10, "Date"));
			/**ルーチン送信リストセット*/
			for(int i = 0; i< rsf.routineList.size(); i++)
				this.myData.put_sendCCM(rsf.routineList.get(i).getName(),
										new CCMDATASendE10(
											 rsf.routineList.get(i).getRoom(),
											 rsf.routineList.get(i).getRegion(),
											 rsf.routineList.get(i).getOrder(),
											 rsf.routineList.get(i).getPriority(),
											 rsf.routineList.get(i).getType())
										);
			/**1回だけ送信リストセット*/
			for(int i = 0; i< rsf.oneTimeList.size(); i++)
				this.myData.put_sendCCM(rsf.oneTimeList.get(i).getName(),
										new CCMDATASendE10(
											 rsf.oneTimeList.get(i).getRoom(),
											 rsf.oneTimeList.get(i).getRegion(),
											 rsf.oneTimeList.get(i).getOrder(),
											 rsf.oneTimeList.get(i).getPriority(),
											 rsf.oneTimeList.get(i).getType())
										);
			/**即時送信*/
			for(int i = 0; i< rsf.justList.size(); i++){
				// Immediate entries are registered and then given their value straight away rather
				// than waiting for a matching minute.
				this.myData.put_sendCCM(rsf.justList.get(i).getName(),
										new CCMDATASendE10(
											 rsf.justList.get(i).getRoom(),
											 rsf.justList.get(i).getRegion(),
											 rsf.justList.get(i).getOrder(),
											 rsf.justList.get(i).getPriority(),
											 rsf.justList.get(i).getType())
										);
				this.setSendValue(rsf.justList.get(i).getName(), rsf.justList.get(i).value);
				appendUECSLoga("データ送信 : <DATA type=\""+rsf.justList.get(i).getType()+"\" room=\""+rsf.justList.get(i).getRoom()+"\" region=\""+rsf.justList.get(i).getRegion()+"\" order=\""+rsf.justList.get(i).getOrder()+"\" priority=\""+rsf.justList.get(i).getPriority()+"\">"+rsf.justList.get(i).value+"</DATA>");
			}
			appendUECSLoga("送信設定ファイルが更新されました");
		}

		/**1分毎の動作*/
		if(cal.get(Calendar.SECOND) == 0){

			/**
			 * UECS日報送信サービスはここで送信
			 */
			StringBuffer bufRep = new StringBuffer();

			/**本日の日報を送信するとき*/
			if(cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.HOUR_OF_DAY) == UECSLoga_E10_2012Mie1.jPanelMailSendBasic.getSendTime()){

				/**日報を送信するとき*/
				if(UECSLoga_E10_2012Mie1.jPanelMailSendBasic.jRadioButtonDailyReport.isSelected() && UECSLoga_E10_2012Mie1.jPanelMailSendBasic.jToggleButtonSet.isSelected()){
					bufRep.append("*** UECS日報サービス ***"+System.getProperty("line.separator"));
					// Each named entry reports its max, min, average and count, then is cleared so
					// the next day starts from zero; a count of 0 gives a "no data today" line
					// instead.
					Set<String> str_ite = rif.dailyReportMap.keySet();
					Iterator<String> i = str_ite.iterator();
					String temp;
					while(i.hasNext()){
						temp = i.next();
						if(temp != null && rif.dailyReportMap.get(temp) != null){
							if(rif.dailyReportMap.get(temp).getCount() != 0){
								try{
									bufRep.append(temp+ ": 最大("+df.format(rif.dailyReportMap.get(temp).getMax())+"), 最小("+df.format(rif.dailyReportMap.get(temp).getMin()) +"), 平均("+df.format(rif.dailyReportMap.get(temp).getAverage())+"), 1分ごと受信回数("+rif.dailyReportMap.get(temp).getCount()+"回)."+System.getProperty("line.separator"));
								}catch(Exception e){
									UECSLoga_E10_2012Mie1.appendText("日報作成中にエラーが発生しました。"+System.getProperty("line.separator"));
								}
							}else{
								bufRep.append(temp+ ": 受信数は本日0でした。"+System.getProperty("line.separator"));
							}

							rif.dailyReportMap.get(temp).clear();

						}
					}
					bufRep.append("*** 日報サービスここまで ***"+System.getProperty("line.separator")+"*** 以下、本日のシステムログです ***"+System.getProperty("line.separator"));
					// The mail includes the day's panel text, taken before the save below clears
					// it.
					bufRep.append(UECSLoga_E10_2012Mie1.getText()+ System.getProperty("line.separator") +"*** システムログここまで ***");

					UECSLoga_E10_2012Mie1.jPanelMailSendBasic.mailSend("UECSコンソールからのSYSLOG送信サービスです。"+System.getProperty("line.separator")+bufRep, "UECSSysLog", "UECSコンソールメールサービス");
				}

				/**システムログを更新する*/
				this.tempStrBuf.delete(0, this.tempStrBuf.length());
				// Daily save of the panel log, in the same way as the manual save above.
				tempStrBuf.append(UECSLoga_E10_2012Mie1.getText());
				fileWrite(this.tempStrBuf, true, this.syslog);
				UECSLoga_E10_2012Mie1.clearText();
				appendUECSLoga("syslog.txtを更新しました。");

				/**警報メールフラグを初期化*/
				for(int i=0; i<rif.alertList.size(); i++)
					if(rif.alertList.get(i) != null)
						rif.alertList.get(i).send = false;
			}

			/**エンタルピー計算*/
			Set<CCMDATARecE10> map_ite = rif.enthalpyMap.keySet();
			// Each key is itself the output record: its value comes from the two named source
			// records and is marked invalid when either source is missing or invalid.
			Iterator<CCMDATARecE10> i = map_ite.iterator();
			CCMDATARecE10 temp;
			while(i.hasNext()){
				temp = i.next();
				if(temp != null){
					if(myData.get_recCCM(rif.enthalpyMap.get(temp).temperature) != null && myData.get_recCCM(rif.enthalpyMap.get(temp).rh) != null && myData.get_recCCM(rif.enthalpyMap.get(temp).temperature).validity && myData.get_recCCM(rif.enthalpyMap.get(temp).rh).validity){
						temp.value = TempHumid.getEnthalpy(myData.get_recCCM(rif.enthalpyMap.get(temp).temperature).value, myData.get_recCCM(rif.enthalpyMap.get(temp).rh).value);
						temp.validity = true;
					}else{
						temp.validity = false;
						this.appendUECSLoga("エンタルピ計算失敗");
					}
				}else this.appendUECSLoga("エンタルピ計算失敗（null）");
			}

			/**絶対湿度計算*/
			map_ite = rif.absHumidMap.keySet();
			// Same pattern as the enthalpy block, with the absolute-humidity result written into
			// the key record.
			i = map_ite.iterator();
			while(i.hasNext()){
				temp = i.next();
				if(temp != null){
					if(myData.get_recCCM(rif.absHumidMap.get(temp).temperature) != null && myData.get_recCCM(rif.absHumidMap.get(temp).rh) != null && myData.get_recCCM(rif.absHumidMap.get(temp).temperature).validity && myData.get_recCCM(rif.absHumidMap.get(temp).rh).validity){
						temp.value = TempHumid.getAbsoluteHumid(myData.get_recCCM(rif.absHumidMap.get(temp).temperature).value, myData.get_recCCM(rif.absHumidMap.get(temp).rh).value);
						temp.validity = true;
					}else{
						temp.validity = false;
						this.appendUECSLoga("絶対湿度計算失敗");

					}
				}else this.appendUECSLoga("絶対湿度計算失敗（null）");
			}

			/**飽差計算*/
			map_ite = rif.vapDefMap.keySet();
			// Same pattern again for the vapour value from TempHumid.getVaperDef.
			i = map_ite.iterator();
			while(i.hasNext()){
				temp = i.next();
				if(temp != null){
					if(myData.get_recCCM(rif.vapDefMap.get(temp).temperature) != null && myData.get_recCCM(rif.vapDefMap.get(temp).rh) != null && myData.get_recCCM(rif.vapDefMap.get(temp).temperature).validity && myData.get_recCCM(rif.vapDefMap.get(temp).rh).validity){
						temp.value = TempHumid.getVaperDef(myData.get_recCCM(rif.vapDefMap.get(temp).temperature).value, myData.get_recCCM(rif.vapDefMap.get(temp).rh).value);
						temp.validity = true;
					}else{
						temp.validity = false;
						this.appendUECSLoga("飽差計算失敗");
					}
				}else this.appendUECSLoga("飽差計算失敗（null）");
			}

			/**換気量の計算*/
			for(int i3=0; i3<rif.ventiList.size(); i3++){
				// All five inputs must be valid; then both the ventilation and the evaporation
				// records get new values and are marked valid, and otherwise they keep their
				// previous value and validity.
				if(myData.get_recCCM(rif.ventiList.get(i3).inAirTemp).validity && myData.get_recCCM(rif.ventiList.get(i3).inAirHumid).validity &&myData.get_recCCM(rif.ventiList.get(i3).wAirTemp).validity &&myData.get_recCCM(rif.ventiList.get(i3).wAirHumid).validity &&myData.get_recCCM(rif.ventiList.get(i3).wRadiation).validity){
					myData.get_recCCM(rif.ventiList.get(i3).venti).value = rif.ventiList.get(i3).getVentilationRate(myData.get_recCCM(rif.ventiList.get(i3).inAirTemp).value, myData.get_recCCM(rif.ventiList.get(i3).inAirHumid).value, myData.get_recCCM(rif.ventiList.get(i3).wAirTemp).value, myData.get_recCCM(rif.ventiList.get(i3).wAirHumid).value, myData.get_recCCM(rif.ventiList.get(i3).wRadiation).value);
					myData.get_recCCM(rif.ventiList.get(i3).venti).validity = true;
					myData.get_recCCM(rif.ventiList.get(i3).evapo).value = rif.ventiList.get(i3).getEvaporationRate(myData.get_recCCM(rif.ventiList.get(i3).inAirTemp).value, myData.get_recCCM(rif.ventiList.get(i3).inAirHumid).value, myData.get_recCCM(rif.ventiList.get(i3).wAirTemp).value, myData.get_recCCM(rif.ventiList.get(i3).wAirHumid).value, myData.get_recCCM(rif.ventiList.get(i3).wRadiation).value);
					myData.get_recCCM(rif.ventiList.get(i3).evapo).validity = true;
				}
			}

			/**警報処理*/
			for(int i3=0; i3<rif.alertList.size(); i3++){
				// firsttime 0 means not in breach; OVER fires at value >= threshold and UNDER at
				// value <= threshold. With minute = 5, a breach first seen at 10:00:00 stores that
				// time, and at 10:05:00 300000 ms >= 5*60000 sends one mail and sets send, which
				// stops further checks until the daily reset.
				String temp3 = rif.alertList.get(i3).name;
				if(temp3 != null && myData.get_recCCM(temp3) != null){
					if(myData.get_recCCM(temp3).validity){
						if(rif.alertList.get(i3).send == false){
							// An invalid reading or a set send flag skips this check and leaves
							// firsttime as it is; only a valid reading back inside the limit sets
							// it to 0.
							if((rif.alertList.get(i3).thread == Alert.ThreadValue.OVER && myData.get_recCCM(temp3).value >= rif.alertList.get(i3).value) || (rif.alertList.get(i3).thread == Alert.ThreadValue.UNDER && myData.get_recCCM(temp3).value <= rif.alertList.get(i3).value)){
								if(rif.alertList.get(i3).firsttime == 0)	/**上回っていてもフラグが立っていなければ時間をセットする*/
									rif.alertList.get(i3).firsttime = System.currentTimeMillis();
								else if(((System.currentTimeMillis() - rif.alertList.get(i3).firsttime) >= (rif.alertList.get(i3).minute*60000)) && UECSLoga_E10_2012Mie1.jPanelMailSendBasic.jToggleButtonSet.isSelected() && UECSLoga_E10_2012Mie1.jPanelMailSendBasic.jRadioButtonAlert.isSelected()){
									/**上回っている状態が規定の分を超えかつ送信ボタンが押されている場合メール送信*/
									rif.alertList.get(i3).send = true;
									if(rif.alertList.get(i3).thread == Alert.ThreadValue.OVER)
										UECSLoga_E10_2012Mie1.jPanelMailSendBasic.mailSend("UECSコンソールからの警報メール送信サービスです。"+System.getProperty("line.separator")+"上限警報: "+temp3+"が"+ df.format(rif.alertList.get(i3).value)+"を上回る状態が"+sdf.format(new Date(rif.alertList.get(i3).firsttime))+"から"+rif.alertList.get(i3).minute+"分以上続きました。"+System.getProperty("line.separator"), "UECS警報", "UECSコンソールメールサービス");
									else if(rif.alertList.get(i3).thread == Alert.ThreadValue.UNDER)
										UECSLoga_E10_2012Mie1.jPanelMailSendBasic.mailSend("UECSコンソールからの警報メール送信サービスです。"+System.getProperty("line.separator")+"下限警報: "+temp3+"が"+ df.format(rif.alertList.get(i3).value)+"を下回る状態が"+sdf.format(new Date(rif.alertList.get(i3).firsttime))+"から"+rif.alertList.get(i3).minute+"分以上続きました。"+System.getProperty("line.separator"), "UECS警報", "UECSコンソールメールサービス");
								}
							}else rif.alertList.get(i3).firsttime = 0; // 上回っていない場合は時間を初期化
						}
					}
				}
			}

			/**日報処理*/
			Set<String> str_ite = rif.dailyReportMap.keySet();
			Iterator<String> i3 = str_ite.iterator();
			String temp3;
			while(i3.hasNext()){
				temp3 = i3.next();
				if(temp3 != null &&myData.get_recCCM(temp3)!=null){
					if(myData.get_recCCM(temp3).validity){
						// Added once per minute, so the count in the report is the number of
						// minutes with a valid reading.
						rif.dailyReportMap.get(temp3).addValue(myData.get_recCCM(temp3).value);
					}
				}
			}

			/**現在と時間が一致するものを送信*/
			for(int i4=0; i4<rsf.routineList.size(); i4++){
				// Matches hour and minute only, and this block runs only at second 0, so each
				// routine entry is sent once per day.
				if((cal.get(Calendar.HOUR_OF_DAY) == rsf.routineList.get(i4).cal.get(Calendar.HOUR_OF_DAY)) && (cal.get(Calendar.MINUTE) == rsf.routineList.get(i4).cal.get(Calendar.MINUTE))){
					this.setSendValue(rsf.routineList.get(i4).getName(), rsf.routineList.get(i4).value);
					appendUECSLoga("データ送信 : <DATA type=\""+rsf.routineList.get(i4).getType()+"\" room=\""+rsf.routineList.get(i4).getRoom()+"\" region=\""+rsf.routineList.get(i4).getRegion()+"\" order=\""+rsf.routineList.get(i4).getOrder()+"\" priority=\""+rsf.routineList.get(i4).getPriority()+"\">"+rsf.routineList.get(i4).value+"</DATA>");
				}
			}

			/**現在年月日時分と一致するものを送信*/
			for(int i4=0; i4<rsf.oneTimeList.size(); i4++){
				// Year, month, day, hour and minute must all match, so each one-time entry fires
				// in a single minute.
				if((cal.get(Calendar.YEAR) == rsf.oneTimeList.get(i4).cal.get(Calendar.YEAR)) &&
				   (cal.get(Calendar.MONTH) == rsf.oneTimeList.get(i4).cal.get(Calendar.MONTH)) &&
				   (cal.get(Calendar.DATE) == rsf.oneTimeList.get(i4).cal.get(Calendar.DATE)) &&
				   (cal.get(Calendar.HOUR_OF_DAY) == rsf.oneTimeList.get(i4).cal.get(Calendar.HOUR_OF_DAY)) && (cal.get(Calendar.MINUTE) == rsf.oneTimeList.get(i4).cal.get(Calendar.MINUTE))){
					this.setSendValue(rsf.oneTimeList.get(i4).getName(), rsf.oneTimeList.get(i4).value);
					appendUECSLoga("データ送信 : <DATA type=\""+rsf.oneTimeList.get(i4).getType()+"\" room=\""+rsf.oneTimeList.get(i4).getRoom()+"\" region=\""+rsf.oneTimeList.get(i4).getRegion()+"\" order=\""+rsf.oneTimeList.get(i4).getOrder()+"\" priority=\""+rsf.oneTimeList.get(i4).getPriority()+"\">"+rsf.oneTimeList.get(i4).value+"</DATA>");
				}
			}

			// Date is encoded as YYMMDD: Calendar.MONTH is zero-based, so a year offset of 7,
			// month index 0 and day 15 give 7*10000 + 1*100 + 15 = 70115.
			if(UECSLoga_E10_2012Mie1.sendTime)
				this.setSendValue("Date", (cal.get(Calendar.YEAR)-2000)*10000 + (cal.get(Calendar.MONTH)+1)*100 + cal.get(Calendar.DATE));

			/**ログデータを追加*/
			makeLog();

			/**環境制御*/
			for(int i4=0; i4<UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.size(); i4++){
				// Each room panel is refreshed with the current data; with control off every
				// status row reads "自律", and with it on control is applied and firstEnvCont is
				// set, which the ten-second branch needs.
				UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).jPanelYamanashi.refreshCCM(myData);

				if(!UECSLoga_E10_2012Mie1.jPanelEnvCont.jToggleEnvCont.isSelected())
					for(int j=0; j<UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).jPanelYamanashi.dtmStatusMonitor.getRowCount(); j++){
						UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).jPanelYamanashi.dtmStatusMonitor.setValueAt("自律", j, 1);
					}
				else{
					UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).setEnvirControl(true);
					UECSLoga_E10_2012Mie1.jPanelEnvCont.firstEnvCont = true;
				}
			}

			// The full table and the XML are rebuilt on their own thread each minute; the
			// ten-second branch rebuilds only the XML.
			MakeWebTable mwt = new MakeWebTable(this.myData, this.datadirectory+"/"+tablefile, this.datadirectory+"/"+xmlfile);
			mwt.onlyXML = false;
			mwt.start();

			/**アップロードが必要なグラフを動かす*/
			this.graphMinUpData();

			if((cal.get(Calendar.MINUTE) % 10) == 0){
				// saveData gets the header flag from makeLog; sqlList is cleared whether or not
				// the statements were sent, so disabling the database does not let them pile up.
				saveData(remakeHeader);
				remakeHeader = false;
				if(UECSLoga_E10_2012Mie1.jPanelPostgre.jRadioButtonUpDate.isSelected()){
					UECSLoga_E10_2012Mie1.jPanelPostgre.doUpdateDB(sqlList.toArray(new String[0]));
				}
				sqlList.clear();
			}
		}

		// The manual save does the same flush at any second and then resets the button flag.
		if(UECSLoga_E10_2012Mie1.pushSaveButton){
			saveData(remakeHeader);
			remakeHeader = false;
			if(UECSLoga_E10_2012Mie1.jPanelPostgre.jRadioButtonUpDate.isSelected()){
				UECSLoga_E10_2012Mie1.jPanelPostgre.doUpdateDB(sqlList.toArray(new String[0]));
			}
			sqlList.clear();
			UECSLoga_E10_2012Mie1.pushSaveButton= false;
		}

		/**秒が10の倍数のとき*/
		if((((cal.get(Calendar.SECOND) % 10) == 0) && (cal.get(Calendar.SECOND) != 0))){
			for(int i4=0; i4<UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.size(); i4++){
				UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).jPanelYamanashi.refreshCCM(myData);

				// setEnvirControl(false) runs only after a minute tick with control on has set
				// firstEnvCont.
				if(!UECSLoga_E10_2012Mie1.jPanelEnvCont.jToggleEnvCont.isSelected() || !UECSLoga_E10_2012Mie1.jPanelEnvCont.firstEnvCont){
					for(int j=0; j<UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).jPanelYamanashi.dtmStatusMonitor.getRowCount(); j++){
						UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).jPanelYamanashi.dtmStatusMonitor.setValueAt("自律", j, 1);
					}
				}else{
					UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(i4).setEnvirControl(false);
				}
			}

			MakeWebTable mwt = new MakeWebTable(this.myData, this.datadirectory+"/"+tablefile, this.datadirectory+"/"+xmlfile);
			mwt.onlyXML = true;
			mwt.start();
		}

		try{
			// Packets go out on every tick; an IOException is logged and the tick goes on.
			this.sendPacket();
		}catch(java.io.IOException e){
			this.appendUECSLoga("パケット送信エラー（IOException）");
		}


		/**FTPアップロードの設定*/
		if((cal.get(Calendar.MINUTE) % 10) == 0 && cal.get(Calendar.SECOND) == ((Integer)UECSLoga_E10_2012Mie1.jPanelFTP.jSpinnerDelay.getValue()).intValue() && UECSLoga_E10_2012Mie1.jPanelFTP.jRadioButtonUpDate.isSelected())
			UECSLoga_E10_2012Mie1.jPanelFTP.doFTP();


	}

	/**
	 * Counts each received packet for the per-second label that task shows.
	 */
	@Override
	public void everyRecPacketTask(){
		super.everyRecPacketTask();
		count++;
	}

	/**
	 * アップロードデータを更新するメソッド
	 */
	private void graphMinUpData(){

		Integer temp;
		// For each minute graph, the current value of each key is added at date; an exception logs
		// the graph id and skips that graph's remaining keys.
		Iterator<Integer> itr = rif.GraphMinMap.keySet().iterator();
		while(itr.hasNext()){
			temp = itr.next();
			try{
				for(int i=0; i<rif.GraphMinMap.get(temp).key.length; i++)
					rif.GraphMinMap.get(temp).addValue(date, rif.GraphMinMap.get(temp).key[i], myData.get_recCCM(rif.GraphMinMap.get(temp).key[i]).value);
			}catch(Exception e){
				appendUECSLoga(temp + "にグラフデータ追加時にエラーが発生しました．");
			}
		}

		Iterator<Integer> itr2 = rif.GraphDailyMap.keySet().iterator();
		while(itr2.hasNext()){
			temp = itr2.next();
			try{
				// The first value after alive is cleared sets both min and max; after that a value
				// can raise max or lower min, while count and sum build the average.
				if(rif.GraphDailyMap.get(temp).data.alive == false){
					rif.GraphDailyMap.get(temp).data.alive = true;
					rif.GraphDailyMap.get(temp).data.min = myData.get_recCCM(rif.GraphDailyMap.get(temp).dataName).value;
					rif.GraphDailyMap.get(temp).data.max = myData.get_recCCM(rif.GraphDailyMap.get(temp).dataName).value;
				}else{
					if(myData.get_recCCM(rif.GraphDailyMap.get(temp).dataName).value > rif.GraphDailyMap.get(temp).data.max)
						rif.GraphDailyMap.get(temp).data.max = myData.get_recCCM(rif.GraphDailyMap.get(temp).dataName).value;
					else if(myData.get_recCCM(rif.GraphDailyMap.get(temp).dataName).value < rif.GraphDailyMap.get(temp).data.min)
						rif.GraphDailyMap.get(temp).data.min = myData.get_recCCM(rif.GraphDailyMap.get(temp).dataName).value;
				}

				rif.GraphDailyMap.get(temp).data.count++;
				rif.GraphDailyMap.get(temp).data.sum = rif.GraphDailyMap.get(temp).data.sum + myData.get_recCCM(rif.GraphDailyMap.get(temp).dataName).value;
			}catch(Exception e){
				appendUECSLoga(temp + "に日報グラフデータ追加時にエラーが発生しました．");
			}
		}


		// A new thread is started every minute.
		new MakeMinGraphThread(rif.GraphMinMap).start();

		// The daily graph thread starts during the 23:59 minute tick, after that minute's values
		// were added above.
		if((cal.get(Calendar.MINUTE) == 59) && (cal.get(Calendar.HOUR_OF_DAY) == 23)){
			new MakeDailyGraphThread(rif.GraphDailyMap).start();
		}

	}

	/**
	 * CCMの送信値をセットするメソッド
	 * @param key
	 * @param value
	 */
	public void setSendValue(String key, double value){
		// The key must have been registered with put_sendCCM, as Time, Date and the schedule names
		// are; isSend is set along with the value.
		this.myData.get_sendCCM(key).value = value;
		this.myData.get_sendCCM(key).isSend = true;
	}

	/**
	 * 溜めたログデータをファイルに保存するメソッド
	 * @param remakeHeader 未登録CCMのヘッダーを追記し直す場合はtrue
	 */
	private void saveData(boolean remakeHeader){
		/**ログ保存、まだファイルが存在しなかった場合は作る*/
		if(!log_file.exists()){
			fileWrite(makeHeader(false), false, log_file);
		}

		/**ログ保存*/
		fileWrite(logadata, true, log_file);
		logadata.delete(0, logadata.length());

		/**時刻を更新*/
		date.setTime(System.currentTimeMillis());

		/**ログ保存、まだファイルが存在しなかった場合は作る*/
		if(!log_file_unknown.exists()){
			// A new unknown-CCM file gets columns for every unknown CCM known so far.
			fileWrite(makeHeaderUnknown(true), false, log_file_unknown);
		}else if(remakeHeader){
			// When new unknown CCMs add columns, a fresh header block is appended in the middle of
			// the file so the new columns are labelled. A file just created has it already.
			fileWrite(makeHeaderUnknown(true), true, log_file_unknown);
		}
		/**ログ保存*/
		fileWrite(logadataUnknown, true, log_file_unknown);
		// The buffer is emptied after the write so the next flush appends only newer rows.
		logadataUnknown.delete(0, logadataUnknown.length());
	}

	/**
	 * SQLの文字列リテラル用に単引用符をエスケープするメソッド
	 * @param value 埋め込む値
	 * @return エスケープ済みの文字列
	 */
	private static String sqlQuote(Object value){
		// Doubles single quotes so the value stays inside its SQL literal: it's becomes it''s, and
		// a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * CCMログデータを作成するメソッド
	 */
	private void makeLog(){
		// A longer unknown list means new columns, so the next saveData writes a fresh header
		// block.
		if(myData.unKnownCCM.size() > countUnknown){
			countUnknown = myData.unKnownCCM.size();
			remakeHeader = true;
		}

		logadata.append(sdf.format(date));
		// Both this loop and makeHeader walk keyset_recCCM, so the columns line up as long as that
		// set keeps its order; a missing or invalid record leaves an empty column.
		itr = myData.keyset_recCCM().iterator();
		while(itr.hasNext()){
			probe = itr.next();
			if(myData.get_recCCM(probe) != null){
				if(myData.get_recCCM(probe).validity){
					logadata.append(","+df.format(myData.get_recCCM(probe).value));
					if(UECSLoga_E10_2012Mie1.jPanelPostgre.jRadioButtonUpDate.isSelected()){
						StringBuilder sqlb = new StringBuilder();
						// Columns: greenhouse, numeric timestamp, CCM name, type, room, region,
						// order, priority and value; the table name is put in as it stands.
						sqlb.append("Insert INTO "+UECSLoga_E10_2012Mie1.jPanelPostgre.dbs.table+" VALUES ");
						sqlb.append("('"+sqlQuote(UECSLoga_E10_2012Mie1.jPanelPostgre.dbs.greenhouse)+"', ");
						sqlb.append(sdfsql.format(date));
						sqlb.append(", '"+sqlQuote(probe)+"', ");
						sqlb.append("'"+sqlQuote(myData.get_recCCM(probe).getType())+"', ");
						sqlb.append(myData.get_recCCM(probe).getRoom()+", ");
						sqlb.append(myData.get_recCCM(probe).getRegion()+", ");
						sqlb.append(myData.get_recCCM(probe).getOrder()+", ");
						sqlb.append(myData.get_recCCM(probe).getPriority()+", ");
						sqlb.append(df.format(myData.get_recCCM(probe).value)+")");
						this.sqlList.add(sqlb.toString());
					}
				}
				else{
					logadata.append(",");
				}
			}
			else
				logadata.append(",");
		}
		logadata.append(System.getProperty("line.separator"));

		logadataUnknown.append(sdf.format(date));
		itrrec = myData.unKnownCCM.iterator();
		while(itrrec.hasNext()){
			tempRec = itrrec.next();

			if(tempRec != null){
				if(tempRec.validity){
					logadataUnknown.append(","+df.format(tempRec.value));
					if(UECSLoga_E10_2012Mie1.jPanelPostgre.jRadioButtonUpDate.isSelected()){
						StringBuilder sqlb = new StringBuilder();
						sqlb.append("Insert INTO ");
						sqlb.append(UECSLoga_E10_2012Mie1.jPanelPostgre.dbs.table+" VALUES ");
						sqlb.append("('"+sqlQuote(UECSLoga_E10_2012Mie1.jPanelPostgre.dbs.greenhouse)+"', ");
						sqlb.append(sdfsql.format(date));
						// Unknown CCMs have no configured name, so an empty string takes the name
						// column.
						sqlb.append(", '', ");
						sqlb.append("'"+sqlQuote(tempRec.getType())+"', ");
						sqlb.append(tempRec.getRoom()+", ");
						sqlb.append(tempRec.getRegion()+", ");
						sqlb.append(tempRec.getOrder()+", ");
						sqlb.append(tempRec.getPriority()+", ");
						sqlb.append(df.format(tempRec.value)+")");
						this.sqlList.add(sqlb.toString());
					}
				}
				else{
					logadataUnknown.append(",");
				}
			}
			else
				logadataUnknown.append(",");
		}
		logadataUnknown.append(System.getProperty("line.separator"));

	}

	/**
	 * ヘッダーを生成するメソッド
	 * @param remake 再生成の場合はtrue
	 * @return ヘッダーの文字列
	 */
	private StringBuffer makeHeader(boolean remake){
		// Builds five rows: names, type, room-region-order-priority, version and ip, each with a
		// label cell and one column per key; room 1, region 2, order 3 and priority 15 read
		// 1-2-3-15.
		StringBuffer header = new StringBuffer();

		itr = myData.keyset_recCCM().iterator();
		header.append("CCM名");
		while(itr.hasNext()){
			probe = itr.next();
			if(myData.get_recCCM(probe) != null){
				header.append(","+probe);
			}
			else
				header.append(",");
		}
		header.append(System.getProperty("line.separator"));

		header.append("type");
		itr = myData.keyset_recCCM().iterator();
		while(itr.hasNext()){
			probe = itr.next();
			if(myData.get_recCCM(probe) != null){
				header.append(","+myData.get_recCCM(probe).getType());
			}
			else
				header.append(",");
		}
		header.append(System.getProperty("line.separator"));

		header.append("room-region-order-priority");
		itr = myData.keyset_recCCM().iterator();
		while(itr.hasNext()){
			probe = itr.next();
			if(myData.get_recCCM(probe) != null){
				header.append(","+Integer.toString(myData.get_recCCM(probe).getRoom()));
				header.append("-"+Integer.toString(myData.get_recCCM(probe).getRegion()));
				header.append("-"+Integer.toString(myData.get_recCCM(probe).getOrder()));
				header.append("-"+Integer.toString(myData.get_recCCM(probe).getPriority()));
			}
			else
				header.append(",");
		}
		header.append(System.getProperty("line.separator"));

		header.append("UECSVersion");
		itr = myData.keyset_recCCM().iterator();
		while(itr.hasNext()){
			probe = itr.next();
			if(myData.get_recCCM(probe) != null){
				header.append(","+myData.get_recCCM(probe).ver);
			}
			else
				header.append(",");
		}
		header.append(System.getProperty("line.separator"));

		header.append("ip");
		itr = myData.keyset_recCCM().iterator();
		while(itr.hasNext()){
			probe = itr.next();
			if(myData.get_recCCM(probe) != null){
				header.append(","+myData.get_recCCM(probe).ip);
			}
			else
				header.append(",");
		}
		header.append(System.getProperty("line.separator"));

		return header;
	}

	/**
	 * 未登録CCMのヘッダーを生成するメソッド
	 * @param remake 未登録CCMの各列を出力するならtrue
	 * @return ヘッダー文字列
	 */
	private StringBuffer makeHeaderUnknown(boolean remake){
		// Unknown CCMs have no name row, so type comes first; with remake false only the row
		// labels are written.
		StringBuffer header = new StringBuffer();


		header.append("type");
		if(remake){
			itrrec = myData.unKnownCCM.iterator();
			while(itrrec.hasNext()){
				tempRec = itrrec.next();
				header.append(","+tempRec.getType());
			}
		}
		header.append(System.getProperty("line.separator"));

		header.append("room-region-order-priority");
		if(remake){
			itrrec = myData.unKnownCCM.iterator();
			while(itrrec.hasNext()){
				tempRec = itrrec.next();
				header.append(","+Integer.toString(tempRec.getRoom()));
				header.append("-"+Integer.toString(tempRec.getRegion()));
				header.append("-"+Integer.toString(tempRec.getOrder()));
				header.append("-"+Integer.toString(tempRec.getPriority()));
			}
		}
		header.append(System.getProperty("line.separator"));

		header.append("UECSVersion");
		if(remake){
			itrrec = myData.unKnownCCM.iterator();
			while(itrrec.hasNext()){
				tempRec = itrrec.next();
				header.append(","+tempRec.ver);
			}
		}
		header.append(System.getProperty("line.separator"));

		header.append("ip");
		if(remake){
			itrrec = myData.unKnownCCM.iterator();
			while(itrrec.hasNext()){
				tempRec = itrrec.next();
				header.append(","+tempRec.ip);
			}
		}
		header.append(System.getProperty("line.separator"));

		return header;
	}

	/**
	 * ファイルを書き込むメソッド
	 * @param buf 書き込むテキスト
	 * @param append 追記モードの場合はtrue
	 * @param file 書き込むファイル
	 * @return 書き込みに成功したらtrue
	 */
	private boolean fileWrite(StringBuffer buf, boolean append, File file){
		// Writes Shift-JIS text; append false truncates the file. PrintWriter records write errors
		// instead of throwing, so true means the stream opened and the encoding was accepted, and
		// false follows a printed IOException.
		boolean success = false;
		try {

			PrintWriter pw = new PrintWriter(new OutputStreamWriter
					(new FileOutputStream(file, append), "Shift-JIS"));
			pw.print(buf);
			success = true;
			pw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
}
