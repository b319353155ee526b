/*
 * Runs one greenhouse room's climate-control step. Each hour of the day has a row in the panel's
 * basic table with setpoints for the cooling heat pump, heating heat pump, burner, ventilation
 * stage, dehumidification and CO2. These are compared with the received readings in the CCM table,
 * where row 0 is the reading every temperature setpoint is tested against. setEnvirControl handles
 * the devices in a fixed order and keeps each on/off or stage value in envCont between calls, so
 * the hysteresis band can hold a state. It sends commands through setSend and ends with setStatus,
 * which turns the per-device codes in status into text for the status monitor table.
 */
import java.util.Calendar;
import java.util.GregorianCalendar;

import teldevex.CCMDATASendE10;

class Room {
	Calendar calendar;
	String name = null;
	JPanelYamanashi1 jPanelYamanashi;
	
	EnvBasic [] envbasic = new EnvBasic[24];
	VentiStage [] ventiStage = new VentiStage[11];
	Dehumid dehumid;
	CO2Feed co2Feed;
	
	ReceiveCCM receive;
	SendCCM send;
	EnvCont envCont;
	Status status = new Status();
	
	/**
	 * Half-width of the band around every setpoint, in the setpoint's units; the same value is
	 * used for all devices and for ventilation staging.
	 */
	public double hysteresis = 0.7;
	
	/**
	 * The calendar is reused on each call to find the hour of day, and envCont starts with
	 * lastupdate 0 and most device states at -1, so the first adjusting call seeds them from
	 * received readings.
	 */
	Room(String _name){
		calendar = GregorianCalendar.getInstance();
		name = _name;
		jPanelYamanashi = new JPanelYamanashi1(name);
		
		for(int i = 0; i < envbasic.length; i++)
			envbasic[i] = new EnvBasic();
		for(int i = 0; i < ventiStage.length; i++)
			ventiStage[i] = new VentiStage();
		
		dehumid = new Dehumid();
		co2Feed = new CO2Feed();
		
		receive = new ReceiveCCM();
		send = new SendCCM();
		envCont = new EnvCont();
	}
	
	/**
	 * 機器の制御を行う。
	 * 制御種類が「無制御」のものは制御しない
	 * @param _adjust 必要な制御の実施実態を決定
	 * @return 正しい機器制御の実施結果（異常があれば失敗を戻す）
	 */
	public boolean setEnvirControl(boolean _adjust){
		// Becomes false only when an exception escapes the per-device handlers. For example, a bad
		// cell in the ventilation or send tables aborts the remaining devices, but setStatus still
		// runs.
		boolean success = true;

		try{
		long nowTime = System.currentTimeMillis();
		long periodInterval = nowTime - envCont.lastupdate; // 最終起動時からの時間
		envCont.lastupdate = nowTime; // 今の時間を最終起動時間として更新

		calendar.setTimeInMillis(nowTime);

		// The hour 0–23 picks the row of dtmBasic; column 4 is cooling, 3 heat pump, 2 burner, 1
		// ventilation, 5 dehumidification flag and 6 CO2.
		int timezone = calendar.get(Calendar.HOUR_OF_DAY);
		// equals is called on the literal, so a null cell counts as controlled rather than "無制御".
		if(!"無制御".equals(jPanelYamanashi.dtmBasic.getValueAt(timezone, 4))){
			// When _adjust is false, nothing is re-decided and the stored state, if it is 0 or
			// more, is sent again below.
			if(_adjust){
				// 前回初期値、エラーの場合初期化
				if(envCont.coolHP==-1){
					// Seeds the state from the pump's own reported value in CCM row 9: any value
					// above 0 means on, and an unparsable one means off.
					try{
						if( Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(9, 1) ) > 0.0 )
							envCont.coolHP  = 1;
						else
							envCont.coolHP  = 0;
					} catch (NumberFormatException e) {envCont.coolHP  = 0;}
				}

				try{
					if(envCont.coolHP==1){
						// Cooling hysteresis around the setpoint in column 4, with a band of
						// ±hysteresis. For example, with setpoint 25 and hysteresis 0.7, the pump
						// turns on above 25.7, turns off below 24.3, and keeps its last state in
						// between.
						if( ( Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 4))-hysteresis) > Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.coolHP = 0;
					}else if(envCont.coolHP==0){
						if( ( Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 4))+hysteresis) < Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.coolHP = 1;
					}
					// Status 0 shows as normal with on/off; status 1 with state -1 shows as a
					// receive error and suppresses the command.
					status.hpCool = 0;
				}catch(NumberFormatException e) {
					// 取得に失敗した場合、機器制御を自律と見なす
					envCont.coolHP = -1;
					status.hpCool = 1;
				}
			}
		} else {
			// A "無制御" hour clears the state, so the next controlled hour reseeds it from the
			// received value.
			envCont.coolHP = -1;
			status.hpCool = -1;
		}
		// State -1 means autonomous, so no command is queued for send channel 6.
		if(envCont.coolHP >= 0)
			setSend(6,envCont.coolHP);
		
		if(!"無制御".equals(jPanelYamanashi.dtmBasic.getValueAt(timezone, 3)))
		{
			if(_adjust){
				// 前回初期値、エラーの場合初期化
				if(envCont.heatHP==-1){
					try{
						// Same seeding as cooling, from CCM row 8.
						if( Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(8, 1) ) > 0.0 )
							envCont.heatHP  = 1;
						else
							envCont.heatHP  = 0;
					} catch (NumberFormatException e) {envCont.heatHP  = 0;}
				}

				try{
					// The heating rule is the mirror of cooling: with setpoint 18 and hysteresis
					// 0.7 it turns on below 17.3 and off above 18.7.
					if(envCont.heatHP==1){
						if( (Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 3))+hysteresis) < Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.heatHP = 0;
					}else if(envCont.heatHP==0){
						if( (Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 3))-hysteresis) > Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.heatHP = 1;
					}
					status.hpHeat = 0;
				}catch(NumberFormatException e) {
					// 取得に失敗した場合、機器制御を自律と見なす
					envCont.heatHP = -1;
					status.hpHeat = 1;
				}
			}
		} else {
			envCont.heatHP = -1;
			status.hpHeat = -1;
		}
		if(envCont.heatHP >= 0)
			setSend(5,envCont.heatHP);
		
		if(!"無制御".equals(jPanelYamanashi.dtmBasic.getValueAt(timezone, 2)))
		{
			if(_adjust){
				// 前回初期値、エラーの場合初期化
				if(envCont.burnHeater==-1){
					try{
						if( Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(7, 1) ) > 0.0 )
							envCont.burnHeater  = 1;
						else
							envCont.burnHeater  = 0;
					} catch (Exception e) {envCont.burnHeater  = 0;}
				}

				try{
					// Same on/off rule as the heating pump, using column 2 as the setpoint.
					if(envCont.burnHeater==1){
						if( (Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 2))+hysteresis) < Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.burnHeater = 0;
					}else if(envCont.burnHeater==0){
						if( (Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 2))-hysteresis) > Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.burnHeater = 1;
					}
					status.burnHeat = 0;
				}catch(NumberFormatException e) {
					// 取得に失敗した場合、機器制御を自律と見なす
					envCont.burnHeater = -1;
					status.burnHeat = 1;
				}
			}
		} else {
			envCont.burnHeater = -1;
			status.burnHeat = -1;
		}
		if(envCont.burnHeater >= 0)
			setSend(4,envCont.burnHeater);
		
		if(!"無制御".equals(jPanelYamanashi.dtmBasic.getValueAt(timezone, 1)))
		{
			if(_adjust){
				// 前回初期値、エラーの場合初期化
				if(envCont.stageVentilation==-1){
					try{
						// Guesses the starting stage from the roof opening (row 3) and the fan
						// (row 6), truncated to int. Roof 0 with fan 0 gives 0, roof 100 or fan 1
						// gives 10, and roof 30 gives 5. An unparsable value gives -1, which
						// leaves ventilation autonomous and skips the staging below.
						int roof = (int)Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(3, 1) );
						int fan = (int)Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(6, 1) );
						if(roof==0 && fan==0){
							envCont.guessVentilationStage  = 0;
						} else if(roof==100 || fan==1) {
							envCont.guessVentilationStage  = 10;
						} else {
							if(roof<=20)
								envCont.guessVentilationStage  = 1;
							else if(roof<=50)
								envCont.guessVentilationStage  = 5;
							else
								envCont.guessVentilationStage  = 1;
						}
					} catch (NumberFormatException e) {envCont.guessVentilationStage  = -1;/*初期化できない場合は自律にしたい*/ }
					envCont.stageVentilation = envCont.guessVentilationStage;
					// Stays as the receive-error code only if the guess was -1; otherwise the
					// staging block below overwrites it.
					status.ventilation = 1;

				}


				try{
					if(envCont.stageVentilation != -1) {
						// The stage moves by at most one step per call. It goes up when the
						// reading exceeds setpoint+hysteresis and down when it is below
						// setpoint−hysteresis, so reaching stage 10 from stage 0 takes ten calls.
						if( (Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 1))+hysteresis) < Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.stageVentilation++;
						else if( (Double.parseDouble((String)jPanelYamanashi.dtmBasic.getValueAt(timezone, 1))-hysteresis) > Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ))
							envCont.stageVentilation--;
						if( envCont.stageVentilation > 10) // stageを0～10の範囲に収める
							envCont.stageVentilation = 10;
						else if( envCont.stageVentilation < 0)
							envCont.stageVentilation = 0;
						
						// 除湿対応：最低温度、最低湿度を超えていれば換気ステージを1にする
						if("実施".equals(jPanelYamanashi.dtmBasic.getValueAt(timezone, 5)))
						{
							// With dehumidification on, a stage that fell to 0 is raised to 1
							// while temperature exceeds the minimum in dehumid row 1 and humidity
							// exceeds the minimum in dehumid row 0. For example, readings of 15
							// and 90 against minimums of 10 and 80 force stage 1. The stored stage
							// becomes 1, so the next call steps from 1.
							if(!(envCont.stageVentilation==0
									&& Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(0, 1) ) > Double.parseDouble( (String)jPanelYamanashi.dtmDehumid.getValueAt(1, 1) ) //最低温度
									&& Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(1, 1) ) > Double.parseDouble( (String)jPanelYamanashi.dtmDehumid.getValueAt(0, 1) ))
									){ //最低湿度
								status.ventilation = 0;
							}else{
								envCont.stageVentilation = 1;
								status.ventilation = 10;
							}
						}else
							status.ventilation = 0;
					}

				}catch(NumberFormatException e) {
					// 取得に失敗した場合、機器制御を自律と見なす
					envCont.stageVentilation = -1;
					// Code 2 shows as a temperature/humidity receive error; the state -1 makes the
					// next adjusting call reseed the stage.
					status.ventilation = 2;
				}
			}
		} else {
			envCont.stageVentilation = -1;
			status.ventilation = -1;
		}
		if(envCont.stageVentilation >= 0){
			// The stage (0–10) selects a row of dtmVenti, whose columns 1–4 go to send channels
			// 0–3. A bad cell here throws to the outer catch, so CO2 is skipped for this call.
			setSend(0,Double.parseDouble((String)jPanelYamanashi.dtmVenti.getValueAt(envCont.stageVentilation, 1)));
			setSend(1,Double.parseDouble((String)jPanelYamanashi.dtmVenti.getValueAt(envCont.stageVentilation, 2)));
			setSend(2,Double.parseDouble((String)jPanelYamanashi.dtmVenti.getValueAt(envCont.stageVentilation, 3)));
			setSend(3,Double.parseDouble((String)jPanelYamanashi.dtmVenti.getValueAt(envCont.stageVentilation, 4)));
		}
		
		// CO2制御
		if(!"無制御".equals(jPanelYamanashi.dtmBasic.getValueAt(timezone, 6)))
		{
			try{
				if(_adjust){
					// 時間判定
					if( (System.currentTimeMillis()-envCont.co2StartTime) >= Double.parseDouble( (String)jPanelYamanashi.dtmCO2.getValueAt(4, 1))*60*1000-10*1000 ) 
					{ /*設定動作間隔の10秒前を過ぎた*/
						// The timer restarts before the readings are parsed, so a failed CO2 parse
						// still waits a full interval before retrying.
						envCont.co2StartTime = System.currentTimeMillis();

						double co2 = Double.parseDouble( (String)jPanelYamanashi.dtmCCM.getValueAt(2, 1) );

						double rad = -1;
						double roof = -1;
						double fan = -1;
						// If any of these fail to parse, roof is -1. The window-closed test then
						// fails and the open-window threshold in row 3 is used.
						try{
							roof = Double.parseDouble((String)jPanelYamanashi.dtmCCM.getValueAt(3, 1) );
							fan = Double.parseDouble((String)jPanelYamanashi.dtmCCM.getValueAt(6, 1) );
							rad = Double.parseDouble((String)jPanelYamanashi.dtmCCM.getValueAt(11, 1) );
						}catch(NumberFormatException e){
							// 取得エラー時はエラー状態として処理を続ける
							roof = -1;
							status.co2Feed = 1;
						}

						double startCO2Feed = 0;
						// The threshold depends on radiation from CCM row 11: below 0.1 uses
						// dtmCO2 row 0, below 0.3 uses row 1, otherwise row 2. For example, 0.2
						// picks row 1 and status 11.
						if(roof==0 && fan==0 ){
							// 窓閉時は日射に応じた設定値を取得
							if(rad<0.1) {
								startCO2Feed = Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(0, 1));
								status.co2Feed = 10;
							}
							else if(rad<0.3){
								startCO2Feed = Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(1, 1));
								status.co2Feed = 11;
							}else {
								startCO2Feed = Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(2, 1));
								status.co2Feed = 12;
							}
						}else{
							// その他の場合、窓開時の設定値を取得
							startCO2Feed = Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(3, 1));
							status.co2Feed = 13;
						}

						// Feeding starts only when the CO2 reading is below the chosen threshold,
						// and each decision resets it.
						if(startCO2Feed > co2){
							envCont.co2Feed = 1;
						}else{
							envCont.co2Feed = 0;
						}
					}

				}
			} catch (NumberFormatException e) {
				// 指示値が取得できなければ制御しない
				envCont.co2Feed = -1;
				// A failed threshold or reading parse leaves CO2 unsent and shows a receive error.
				envCont.co2Timer = 0;
				status.co2Feed = 1;
			}


			// CO2供給時の停止判定
			if( (System.currentTimeMillis()-envCont.co2StartTime) > Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(5, 1))*60*1000 ){
				envCont.co2Feed = 0;
			}
			// 状態が未設定なら通常とする
			if(status.co2Feed==-1){
				status.co2Feed = 0;
			}

		}else{
			// 無制御ならCO2供給の指示を送らない
			envCont.co2Timer = 0;
			envCont.co2Feed = -1;
			status.co2Feed = -1;
		}
		if(envCont.co2Feed >= 0)
			setSend(7,envCont.co2Feed);

		}catch(Exception e){
			success = false;
		}
		
		setStatus();
		return success;
	}

	/* 制御に使う各パラメータの記録データを格納する各クラス */
	// デバイス制御値（熱交換器、ヒータ、冷房熱、換気、除湿、CO2）
	class EnvBasic {
		int timezone;
		int venti;
		int burn;
		int heathp;
		int coolhp;
		int dehum;
		int co2;
	}
	class VentiStage {
		int stage;
		int roof;
		int sideU;
		int sideD;
		int fan;
	}
	class Dehumid {
		int rh;
		int temperature;
	}
	class CO2Feed {
		int interval;
		int feedperiod;
		int openPPM;
		int closeDarkPPM;
		int closeMiddlePPM;
		int closeLightPPM;
	}
	// 制御基準に用いるセンサ値を受信するためのクラス
	class ReceiveCCM {
		String inAirTemp;
		String inAirHumid;
		String inAirCO2;
		String roof;
		String sideU;
		String sideD;
		String fan;
		String burn;
		String heatHP;
		String coolHP;
		String co2Feed;
		String wRad;
		String wWSpeed;
		String wRain;
	}
	// 制御CCMを送信するためのクラス
	class SendCCM {
		CCMDATASendE10 roof = new CCMDATASendE10();
		CCMDATASendE10 sideU = new CCMDATASendE10();
		CCMDATASendE10 sideD = new CCMDATASendE10();
		CCMDATASendE10 fan = new CCMDATASendE10();
		CCMDATASendE10 burn = new CCMDATASendE10();
		CCMDATASendE10 heatHP = new CCMDATASendE10();
		CCMDATASendE10 coolHP = new CCMDATASendE10();
		CCMDATASendE10 co2Feed = new CCMDATASendE10();
	}
	// 受信CCMから判定した各環境制御の実施状況・経過情報等
	class EnvCont {
		int stageVentilation = 1;
		int guessVentilationStage = 1;
		int burnHeater = -1; // 初期状態は以降の処理に任せる
		int heatHP = -1; // 初期状態は以降の処理に任せる
		int coolHP = -1; // 初期状態は以降の処理に任せる
		int dehumid = -1; // 初期状態は以降の処理に任せる
		int co2Feed = -1; // 初期状態は以降の処理に任せる
		long co2Timer = 0;
		long co2StartTime = 0;
		long lastupdate = 0;
	}


	/**
	 * Row i of dtmSendCCM describes the channel: 0–3 ventilation, 4 burner, 5 heat pump, 6 cooling
	 * pump, 7 CO2. Column 0 is appended to the room name to form the key, and columns 1–5 are
	 * passed to the send record. A non-numeric cell in columns 2–5 throws to the caller's outer
	 * catch.
	 */
	private void setSend(int i,double val){
		CCMDATASendE10 send =
		new CCMDATASendE10(Integer.parseInt((String)jPanelYamanashi.dtmSendCCM.getValueAt(i, 2)),
				Integer.parseInt((String)jPanelYamanashi.dtmSendCCM.getValueAt(i, 3)),
				Integer.parseInt((String)jPanelYamanashi.dtmSendCCM.getValueAt(i, 4)),
				Integer.parseInt((String)jPanelYamanashi.dtmSendCCM.getValueAt(i, 5)),
				(String)jPanelYamanashi.dtmSendCCM.getValueAt(i, 1));
		send.value = val;
		send.isSend = true;
		// Both calls go to a static shared task under the same key, so rooms with different names
		// do not overwrite each other's commands.
		UECSLoga_E10_2012Mie1.mytask.myData.put_sendCCM(name+jPanelYamanashi.dtmSendCCM.getValueAt(i, 0), send);
		UECSLoga_E10_2012Mie1.mytask.setSendValue(name+jPanelYamanashi.dtmSendCCM.getValueAt(i, 0),val);
	}

	/**
	 * The codes are -1 autonomous, 0 normal and 1 receive error. For ventilation, 2 means a
	 * temperature/humidity error and 10 means forced by dehumidification; for CO2, 10–13 record
	 * which threshold row was used.
	 */
	class Status {
		int ventilation = -1;
		int co2Feed = -1;
		int hpCool = -1;
		int hpHeat = -1;
		int burnHeat = -1;
	}

	/**
	 * Writes column 1 of the status monitor table, rows 0–4 for ventilation, burner, heat pump,
	 * cooling pump and CO2. It runs outside the try in setEnvirControl, so an exception here
	 * reaches the caller.
	 */
	private void setStatus(){
		String temp;
		String temp2;

		switch(status.ventilation){
		case -1:
			temp = "自律";
			break;
		case 0:
			temp = "通常　換気ステージ（"+Integer.toString(envCont.stageVentilation)+")";
			break;
		case 1:
			temp = "受信エラー（換気）";
			break;
		case 2:
			temp = "受信エラー（気温湿度）";
			break;
		case 10:
			temp = "通常‐除湿対応　換気ステージ（"+Integer.toString(envCont.stageVentilation)+")";
			break;
		default:
			temp = "";
			break;
		}
		jPanelYamanashi.dtmStatusMonitor.setValueAt(temp, 0, 1); // 換気
		// The on/off word reflects the stored state, so states 0 and -1 both read as off.
		if(envCont.burnHeater==1) temp2 = "on";
		else temp2 = "off";
		switch(status.burnHeat){
		case -1:
			temp = "自律";
			break;
		case 0:
			temp = "通常（"+temp2+"）";
			break;
		case 1:
			temp = "受信エラー（気温）";
			break;
		default:
			temp = "";
			break;
		}
		jPanelYamanashi.dtmStatusMonitor.setValueAt(temp, 1, 1); // バーナー
		if(envCont.heatHP==1) temp2 = "on";
		else temp2 = "off";
		switch(status.hpHeat){
		case -1:
			temp = "自律";
			break;
		case 0:
			temp = "通常（"+temp2+"）";
			break;
		case 1:
			temp = "受信エラー（気温）";
			break;
		default:
			temp = "";
			break;
		}
		jPanelYamanashi.dtmStatusMonitor.setValueAt(temp, 2, 1); // 加温ヒートポンプ
		if(envCont.coolHP==1) temp2 = "on";
		else temp2 = "off";
		switch(status.hpCool){
		case -1:
			temp = "自律";
			break;
		case 0:
			temp = "通常（"+temp2+"）";
			break;
		case 1:
			temp = "受信エラー（気温）";
			break;
		default:
			temp = "";
			break;
		}
		jPanelYamanashi.dtmStatusMonitor.setValueAt(temp, 3, 1); // 冷房ヒートポンプ
		if(envCont.co2Feed==1) temp2 = "on";
		else temp2 = "off";
		switch(status.co2Feed){
		case -1:
			temp = "自律";
			break;
		case 0:
			// Seconds left are computed as (co2StartTime + interval in ms − now) / 1000. With a
			// 5-minute interval started 60 s ago, this gives 240.
			temp = "通常　<次回のCO2判定までの時間は"+Long.toString(((envCont.co2StartTime+(long)(Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(4, 1))*60*1000))-System.currentTimeMillis())/1000)+"秒>";
			break;
		case 1:
			temp = "受信エラー（換気窓，日射，CO2）";
			break;
		case 10:
			temp = "窓閉低日射時処理（"+temp2+")　<次回のCO2判定までの時間は"+Long.toString(((envCont.co2StartTime+(long)(Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(4, 1))*60*1000))-System.currentTimeMillis())/1000)+"秒>";
			break;
		case 11:
			temp = "窓閉中日射時処理（"+temp2+")　<次回のCO2判定までの時間は"+Long.toString(((envCont.co2StartTime+(long)(Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(4, 1))*60*1000))-System.currentTimeMillis())/1000)+"秒）";
			break;
		case 12:
			temp = "窓閉高日射時処理（"+temp2+")　<次回のCO2判定までの時間は"+Long.toString(((envCont.co2StartTime+(long)(Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(4, 1))*60*1000))-System.currentTimeMillis())/1000)+"秒）";
			break;
		case 13:
			// Computes the same remaining time as the other cases by subtracting elapsed seconds
			// from the interval in seconds, so rounding may differ by one second.
			temp = "窓開時処理（"+temp2+")　<次回のCO2判定までの時間は"+((long)(Double.parseDouble((String)jPanelYamanashi.dtmCO2.getValueAt(4, 1))*60)-(System.currentTimeMillis()-envCont.co2StartTime)/1000)+"秒）";
			break;
		default:
			temp = "";
			break;
		}
		jPanelYamanashi.dtmStatusMonitor.setValueAt(temp, 4, 1); // CO2供給
	}
}
