/*
 * Runs a 24-point card game on a 240x320 full-screen canvas as a state machine. setState switches
 * the screen and lazily loads its images, paint draws the current screen, and keyPressed turns
 * keys into menu moves or game steps. A thread started in the constructor repaints about every 100
 * ms. While the game screen is up, each paint also advances the round's phase and timer, so
 * drawGame both draws and drives the game. Each round deals four cards built backward from 24,
 * walks the player through three operand-operator-operand picks and scores the final value, with
 * counters kept in SaveStore slots 0 to 5 and the sound flag in slot 6.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so the canvas is itself the body of gameThread, whose loop in run drives
 * every repaint.
 */
public class Game24Canvas extends FullCanvas implements GameConstants,Runnable{
	private MIDlet midlet;
	private Display display;
	Thread gameThread; /* the main game thread */
	/**
	 * Current screen; it is written only through setState, and both paint and keyPressed switch on
	 * it.
	 */
	private byte state;
	int soundOn = 1 ;/*0为声音开，1为声音关*/
	int speed = 20;
	boolean running=true;
	boolean paused=false;
	InputStream musicStream;
	/**
	 * Recreated by each playMidi call; resumeMusic and pauseMusic start and stop it without
	 * reloading the file.
	 */
	private Player musicPlayer;
	TileImage digitSprite;
	Image healthImage = null;
	Image healthBgImage = null; 
	Image healthIconImage = null;
	boolean roundSkip = false;
	boolean fromGameMenu = false;
	/**
	 * Counts paints of the win or lost screen; keyPressed leaves those screens only once it
	 * exceeds 1, and then zeroes it.
	 */
	int winFrames = 0;
	TileImage pukeIconSprite;
	TileImage numPokeSprite;
	TileImage ageSprite;
	TileImage bigNumSprite;
	TileImage bigNum2Sprite;
	TileImage wordSprite;
	Image signImage;
	Image boyImage;
	Image girlImage;
	Image frameImage;
	Image selectPuke2Image;
	Image soundImage;
	/**
	 * False while setState swaps screens and loads images; keyPressed drops keys until it is true
	 * again.
	 */
	boolean ready=true;
	TileImage gameMenuSprite=null;
	Image askImage=null;
	int frameCounter = 0;
	/**
	 * logoFrame counts paints of the current logo, and logoIndex picks which of the two
	 * logoSprites is shown.
	 */
	int logoFrame = 0;
	int logoIndex = 0;
	TileImage[] logoSprites = new TileImage[2];
	int[] spareArray;
	int lastKey = -1;
	boolean menuDown = false;
	boolean menuUp = false;
	Image menuFrameImage; 
	Image mainMenuImage;
	Image logo2Image;
	/**
	 * Selected main menu entry, kept within 0..5 by keyPressed; it also picks the 12 px row of
	 * mainMenuImage that is shown.
	 */
	int mainMenuIndex=0;
	int pendingAction=0;
	/**
	 * Selected in-game menu entry, wrapping within 0..3; helpPage below wraps within 0..2 the same
	 * way.
	 */
	int subMenuIndex = 0;
	TileImage tmpSprite=null;
	TileImage helpSprite;
	int helpPage=0;
	int rulePage = 0;
	/**
	 * First text line shown by drawRules and drawAbout; setState zeroes it on entering help or
	 * about.
	 */
	int scrollOffset = 0;
	boolean needRedraw = false;
	boolean inputLocked = false;
	int elapsedSec = 0;
	int hintCount = 0;
	int idleTicks = 0;
	Image arrowImage;
	TileImage softKeySprite;
	TileImage angelSprite = null;
	Image timeImage;
	Image pukeImage;
	Image backgroundImage;
	Image gameBgImage;
	Image menuBgImage;
	Image infoBgImage;
	Image pukeReadyImage;
	Image readyImage;
	Image chooseImage;
	Image chooseSignImage;
	Image selectPukeImage;
	int[] cardValues = new int[4];/*需要变换的初始的4个数字*/
	public int[] operatorIndex = new int[3]; /*3个运算符号的索引*/
	int[] cardTiles = new int[4];/*4张扑克牌在图片中的索引*/	
	boolean needsDeal = true;/*发牌标示；true，则重新发牌*/
	int phase = 0; /*游戏阶段*/
	int phaseTicks = 0; /*游戏计时*/
	int animTick = 0;
	/**
	 * Indexed by level-1 and counted in paints, so level must stay within 1..6. At one paint per
	 * 100 ms, level 1 allows about 58 seconds of play.
	 */
	int[] phaseDurations = {580, 160, 140, 120, 100, 80}; /*各难度级别的每阶段时间*/
	int savedLevel = 3;
	int levelBase = 3;
	int level = 1; /*默认的难度等级*/
	int defaultLevel = 1;/*默认游戏难度等级*/
	int spareFlag = 0;
	int spareCounter = 0;
	int savedCursor = 0;/*恢复用的光标*/
	int savedOpMode = 0;/*恢复用的光标模式*/
	int cursor = 0;/*光标*/
	int opMode = 0;/*光标模式*/
	int[] cardSlots = {0, 0, 0, 0};/*记录计算过的数字*/
	int[] selectedCards = {10, 10, 10};/*记录本回合选择的扑克牌或表达式的索引，10为未选择*/
	int cardCount = 0;/*计算过的数字个数*/
	int[] results = {0, 0, 0};/*存放各回合的中间结果*/
	int[] pairResults = {0, 0, 0};/*存放操作数或中间值*/
	int[] finalValues = {0, 0, 0}; /*最终一轮的表达式(值,符号,值)*/
	int[] subResults = {0, 0};/*剩余两张扑克牌的点数*/
	int[] subTiles = {0, 0};/*剩余两张扑克牌在图片中的索引*/
	int stepIndex = 0;/*回合步骤记数*/
	byte introFrames = 0; /*开头动画标志*/
	Image winImage;/*游戏胜利*/
	Image lostImage;/*游戏失败*/
	byte pendingState = 0;
	int animFrame = 0; /*小天使动画的记数*/
	int lastSecond = 0; /*上一次读取的秒数*/
	int secondCounter = 0; /*秒计数*/
	int animIndex = 0; /*动画帧索引*/	
	private Random rng=new Random();
	/**
	 * Persistent counters. winCount and lossCount cover the current block of ten games, totalWins
	 * and totalGames cover all play, healthLevel moves once per block, and pukeCount moves by 5
	 * per result.
	 */
	private int totalWins=0;	
	private int winCount=0;
	private int lossCount=0;
	private int totalGames=0;
	private int healthLevel= 0;
	private int pukeCount=0;
	private long frameStartMs;/*refresh the canvas in run method*/
	private long frameEndMs;/*refresh the canvas in run method*/
	int frameDelayMs=1000/10;/*refresh the canvas in run method*/
	/**
	 * Set by hideNotify and cleared by showNotify; run stops repainting while it is true.
	 */
	boolean hidden=false;
	/**
	 * One page per help entry, chosen by rulePage; drawRules prints each line from scrollOffset
	 * on, 20 px apart starting at y 43.
	 */
	public static final String[][] rulesText = {
		{
			"高中生少年阿杰，因",
			"为一场车祸被送入了",
			"南市的医院。在医院",
			"里闲来无事，和医院",
			"的护士一起玩24点这",
			"个经典的小游戏。通",
			"过玩这个游戏可以对",
			"阿杰的病情有帮助。",
			"游戏的等级提高后，",
			"阿杰的病情也会有所",
			"好转，直到顺利出院",
		},
		{
			"传统的24点玩法，把",
			"扑克中54张牌去掉大",
			"小令。然后用剩下的",
			"扑克运用加、减、乘",
			"除的方法进行24点的",
			"运算。J、Q、K分别",
			"代表11，12，13三个",
			"数字。玩家要在规定",
			"时间内算出结果游戏",
			"中共分十级，玩家在",
			"每级中的胜率达到60%",
			"，就会进级。十级满",
			"后，游戏通关。",
		},
		{
			"导航键：控制选项", 
			"框的移动。",
			"数字5键：确定", 
			"左软键：确定", 
			"右软键：返回/菜单", 
			"数字键0:重玩本局", 
			"但是时间不会从零", 
			"开始"
		}
	};
	/**
	 * drawAbout shows at most seven of these lines, from scrollOffset on, 25 px apart.
	 */
	String[] aboutText = {
		"发行：蓝鲸示例",
		"软件工作室",
		"Example Soft Inc.",
		"info@examplesoft.example",
		"000-00000000",
		"www.examplesoft.example",
		"制作 示例工作室"
	};
	/**
	 * The thread starts first and runs playMidi on its own. Meanwhile the constructor reads the
	 * sound flag from slot 6, enters the logo screen and loads the counters from slots 0 to 5.
	 */
	public Game24Canvas(GameMIDlet midlet){
		this.midlet=midlet;
		display=Display.getDisplay(midlet);
		gameThread = new Thread(this);
		gameThread.start();
		/*加载声音设置*/
		soundOn = loadStat(6);
		/*设置画面状态为游戏启动画面*/
		setState(STATE_LOGO);
		/*加载扑克牌游戏数据*/
		loadStats();
	}
	/*游戏音乐模块*/
	void playMidi(int filename){
		// Builds a path such as /sound/0.mid from the number.
		String fn = new StringBuffer("/sound/").append(filename).append(".mid").toString();
		try {
			// Any earlier player is stopped and its stream closed before the new ones replace
			// them.
			if(musicPlayer != null)
				musicPlayer.stop();
			if(musicStream != null)
				musicStream.close();
			musicStream=this.getClass().getResourceAsStream(fn);
			musicPlayer=Manager.createPlayer(musicStream,"audio/midi");
			// The player is only realized and set to loop without end (-1); resumeMusic is what
			// starts it.
			musicPlayer.realize();
			musicPlayer.setLoopCount(-1);
		} catch (MediaException e) {
		} catch (IOException e) {
		} catch(Exception e) {
		}
	}
	void resumeMusic(){
		// soundOn 1 means sound off, so nothing starts.
		if(soundOn==1)return;
		try {
			musicPlayer.start();
		} catch (MediaException e) {
		}
	}
	void pauseMusic(){
		// Does nothing before playMidi has created a player.
		if(musicPlayer==null)return;
		try {
			musicPlayer.stop();
		} catch (MediaException e) {
		}
	}
	/*数字键、软键、确定键和#键保持原键值，其余键转换为游戏动作*/
	private int mapKey(int keyCode)
	{
		// Example: a direction key becomes its game action, while the 5 key stays 53 and is
		// matched as a digit.
		if( (keyCode<48 || keyCode>57) 
				&& keyCode!=-6 && keyCode!=-7 
				&& keyCode!=8 && keyCode!=35 ){
			return getGameAction(keyCode);
		}else{
			return keyCode;
		}
	}
	protected void keyRepeated(int keyCode){
	}
	protected void keyReleased(int keyCode){
	}
	void drawSprite(Graphics g, TileImage spr, int x, int y,  int tile, int anchor){
		if(spr==null)return;
		spr.drawAnchored(g, x, y, tile, anchor);
	}
	/**
	 * Returns null when the PNG cannot be read; drawImage and drawClippedImage skip null images,
	 * so a missing file leaves that part blank.
	 */
	Image loadImage(String filename){
		Image img=null;
		try {
			img=Image.createImage(new StringBuffer("/images/").append(filename).append(".png").toString());
		} catch (IOException e) {
		}
		return img;
	}
	TileImage createSprite(String filename, int columns, int frames)
	{
		// Passes the path, without an extension, and both counts to TileImage unchanged.
		return new TileImage("/images/"+filename, columns, frames);
	}
	public void setState(byte state){
		// Keys are ignored until the switch below finishes loading.
		ready=false;
		this.state=state;
		// Each case loads only images that are still null, so assets stay cached across visits;
		// the ready and choose images in STATE_GAME are the exception and are read again on every
		// entry.
		switch(this.state){
		case STATE_LOGO:/*logo*/
			/*加载logo图片*/
			for(int i=0;i<logoSprites.length;i++){
				if(logoSprites[i]==null)
					logoSprites[i] = createSprite("logo"+String.valueOf(i), 1, 1);
			}
			break;
		case STATE_MAIN_MENU:/*主菜单*/
			/*暂停背景音乐*/
			pauseMusic();
			/*加载主菜单边框图片*/
			if(menuFrameImage==null)
				menuFrameImage=loadImage("menuFrame");
			/*加载主菜单文字图片*/
			if(mainMenuImage==null)
				mainMenuImage=loadImage("mainmenu");
			//加载左右软键菜单按键图片
			if(softKeySprite==null)
				softKeySprite = createSprite("softkey", 1, 6);
			break;
		case STATE_GAME_MENU:/*游戏中菜单*/
			/*暂停背景音乐*/
			pauseMusic();
			/*加载面板背景图片*/
			if(backgroundImage==null)
				backgroundImage = loadImage("bj");
			if(infoBgImage==null)
				infoBgImage=loadImage("inforbj");
			if(menuBgImage==null)
				menuBgImage=loadImage("menubj");
			//加载选项模块图片
			if(gameMenuSprite==null)
				gameMenuSprite = createSprite("gamemenu", 2, 4);
			break;
		case STATE_STATS:/*统计信息*/
			//加载健康信息模块图片
			if(healthIconImage==null)
				healthIconImage = loadImage("healthIcon");
			if(healthBgImage==null)
				healthBgImage = loadImage("HealthBg");
			if(healthImage==null)
				healthImage = loadImage("Health");
			//加载面板背景图片
			if(backgroundImage==null)
				backgroundImage = loadImage("bj");
			if(infoBgImage==null)
				infoBgImage=loadImage("inforbj");
			break;
		case STATE_ABOUT:/*关于*/
			scrollOffset = 0;
			//加载面板背景图片
			if(backgroundImage==null)
				backgroundImage = loadImage("bj");
			if(infoBgImage==null)
				infoBgImage=loadImage("imginforbj");
			break;
		case STATE_SOUND:/*声音设置*/
			//加载声音模块图片
			if(soundImage==null)
				soundImage = loadImage("sound");
			//加载面板背景图片
			if(backgroundImage==null)
				backgroundImage = loadImage("bj");
			if(gameBgImage==null)
				gameBgImage = loadImage("gamebj");
			break;
		case STATE_HELP:/*帮助菜单*/
			scrollOffset = 0;
			//加载天使的动画
			if(angelSprite==null)
				angelSprite = createSprite("angel", 2, 1);
			//加载面板背景图片
			if(backgroundImage==null)
				backgroundImage = loadImage("bj");
			if(menuBgImage==null)
				menuBgImage=loadImage("menubj");
			if(infoBgImage==null)
				infoBgImage=loadImage("inforbj");
			//加载提示图片
			if(helpSprite==null)
				helpSprite = createSprite("help", 2, 3);
			if(arrowImage==null)
				arrowImage=loadImage("arrow");
			break;
		case STATE_GAME:/*游戏*/
			//加载游戏背景图片
			if(backgroundImage==null)
				backgroundImage = loadImage("bj");
			if(gameBgImage==null)
				gameBgImage = loadImage("gamebj");
			if(infoBgImage==null)
				infoBgImage=loadImage("inforbj");
			//加载选择扑克牌图片
			if(selectPukeImage==null)
				selectPukeImage=loadImage("selectpuke");
			if(selectPuke2Image==null)
				selectPuke2Image=loadImage("selectpuke2");
			//加载回合准备图片
			if(pukeReadyImage==null)
				pukeReadyImage=loadImage("pukeready");
			//加载扑克牌图片
			if (pukeIconSprite==null)
				pukeIconSprite=createSprite("pukeicon",6,2);
			if (numPokeSprite==null)
				numPokeSprite=createSprite("numPoke",8,7);
			if(timeImage==null)
				timeImage = loadImage("time");
			if (angelSprite==null)
				angelSprite=createSprite("angel",2,1);
			if(pukeImage==null)
				pukeImage=loadImage("puke");
			//加载图形人物插画以及扑克牌插画
			if (ageSprite==null)
				ageSprite=createSprite("agelPoke",7,1);
			if (bigNumSprite==null)
				bigNumSprite=createSprite("bigNum", 10, 1);
			if (bigNum2Sprite==null)
				bigNum2Sprite=createSprite("bigNum2", 10, 1);
			if (frameImage==null)
				frameImage=loadImage("frame");
			if (wordSprite==null)
				wordSprite=createSprite("word",1,2);
			if (signImage==null)
				signImage=loadImage("sign");
			if(boyImage==null)
				boyImage=loadImage("boy");
			if(girlImage==null)
				girlImage=loadImage("girl");
			//加载游戏数字图片			
			if (digitSprite==null)
				digitSprite=createSprite("num1", 11, 1);
			//加载准备动画图片
			readyImage=loadImage("ready");
			//加载选择图片			
			chooseImage=loadImage("choose");
			chooseSignImage=loadImage("choosesign");
			break;					
		case STATE_CLEAR_ASK:/*询问是否清除记录*/
			if(healthImage==null)
				healthImage = loadImage("Health");
			//加载游戏背景图片
			if(backgroundImage==null)
				backgroundImage = loadImage("bj");
			if(infoBgImage==null)
				infoBgImage=loadImage("inforbj");
			if(askImage==null)			
				askImage=loadImage("ask");
			break;
		case STATE_LOST:/*失败*/
			//加载确定软键按键图片
			if(softKeySprite==null)
				softKeySprite = createSprite("softkey", 1, 5);
			break;
		case STATE_WIN:/*胜利*/
			if(softKeySprite==null)
				softKeySprite = createSprite("softkey", 1, 5);
			/*通关画面只用于升到10级的那一局，其余胜利重新加载普通画面*/
			winImage=null;
			break;
		}
		ready=true;
	}
	void drawImage(Graphics g, Image img, int x, int y, int anchor){
		if(img==null)return;
		g.drawImage(img, x, y, anchor);
	}
	/*画声音设置界面*/
	void drawSoundMenu(Graphics g){
		// Anchor 20 is TOP|LEFT, 3 centres both ways and 17 is TOP|HCENTER; these Graphics values
		// are used throughout.
		drawImage(g, backgroundImage, 0, 0, 20);
		drawImage(g, gameBgImage, 240/2, 320/2, 3);

		String[] msgs={"声音设置","开","关"};
		g.setColor(0xFF0000);
		g.drawString(msgs[0], 120, 20, 17);
		// soundOn 0 means on: the icon and blue colour mark the on option at y 120; otherwise they
		// mark the off option at y 180.
		if(soundOn==0){
			g.setColor(0x0000FF);
			drawImage(g, soundImage, 80, 120, 17);

			g.drawString(msgs[1], 120, 120, 17);

			g.setColor(0x000000);
			g.drawString(msgs[2], 120, 180, 17);
		}else{
			g.setColor(0x0000FF);
			drawImage(g, soundImage, 80, 180, 17);

			g.drawString(msgs[2], 120, 180, 17);

			g.setColor(0x000000);
			g.drawString(msgs[1], 120, 120, 17);
		}
	}
	void drawClippedAt(Graphics g, int screenX, int screenY,Image img, int imgX, int imgY, int width, int height){
		if(img==null)return;
		// Clips to a width-by-height window at the screen point and shifts the image so that its
		// (imgX, imgY) lands there, then restores the full 240x320 clip. Example: imgY 24 on a
		// strip of 12 px rows shows the third row.
		g.setClip(screenX, screenY, width, height);
		g.drawImage(img, screenX-imgX, screenY-imgY, 20);
		g.setClip(0, 0, 240, 320);
	}
	public void paint(Graphics g){
		/*清屏*/
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,240,320);
		switch(state){
		case STATE_LOGO:
			drawLogo(g);
			break;
		case STATE_MAIN_MENU:
			drawMainMenu(g);
			break;			
		case STATE_GAME_MENU:
			drawGameMenu(g);
			drawSoftKey(g, 2, 0);
			drawSoftKey(g, 3, 1);
			break;
		case STATE_RULES:
			drawRules(g);
			drawSoftKey(g, 3, 1);
			break;
		case STATE_STATS:
			drawStatsPanel(g);
			drawSoftKey(g, 5, 0);
			drawSoftKey(g, 3, 1);
			break;
		case STATE_ABOUT:
			drawAbout(g);
			drawSoftKey(g, 3, 1);
			break;      	      
		case STATE_SOUND:
			drawSoundMenu(g);
			drawSoftKey(g, 2, 0);
			break;
		case STATE_HELP:
			drawHelp(g);
			drawSoftKey(g, 2, 0);
			drawSoftKey(g, 3, 1);
			break;
		case STATE_GAME:
			drawGame(g);
			drawSoftKey(g, 0, 0);
			break;
		case STATE_CLEAR_ASK:
			// The clear prompt is drawn over the statistics panel, so both screens share its
			// images.
			drawStatsPanel(g);
			drawImage(g, askImage,240/2,100,3);
			drawSoftKey(g, 2, 0);
			drawSoftKey(g, 3, 1);
			break; 	
		case STATE_LOST:
			drawLost(g);
			drawSoftKey(g, 4, 1);
			drawSoftKey(g, 0, 0);
			break;   			
		case STATE_WIN:
			drawWin(g);
			drawSoftKey(g, 4, 1);
			drawSoftKey(g, 0, 0);
			break; 	
		}
	}
	void drawLogo(Graphics g){
		// Each logo stays for nine paints, logoFrame 0 to 8, before the next one appears; after
		// the second logo the main menu opens. keyPressed can skip ahead by the same steps.
		if(logoSprites[logoIndex]!=null){
			logoSprites[logoIndex].drawImage(g, 120, 160, 3);
			if(logoFrame<8){
				logoFrame++;
			}else{
				logoFrame=0;
				if(logoIndex<1)logoIndex++;
				else{
					setState(STATE_MAIN_MENU);
				}
			}
		}
	}
	void drawMainMenu(Graphics g){
		/*画logo图片*/
		if(logo2Image==null)
			logo2Image=loadImage("logo2");
		drawImage(g, logo2Image, 240/2, 320/2, 3);
		/*画主菜单边框*/
		drawImage(g, menuFrameImage,240/2-33,192,17);
		/*画主菜单当前选项*/		
		drawClippedImage(g, 62, 198,mainMenuImage,0,mainMenuIndex*12,48,12,20);
	}
	/**
	 * Draws the text in outlineColor at the eight neighbouring offsets, then in color on top,
	 * which gives a one-pixel outline.
	 */
	void drawOutlinedText(Graphics g, String msg, int x, int y, int color, int outlineColor, int anchor){
		g.setFont(font);
		g.setColor(outlineColor);
		g.drawString(msg, x+1, y, anchor);
		g.drawString(msg, x-1, y, anchor);
		g.drawString(msg, x, y+1, anchor);
		g.drawString(msg, x, y-1, anchor);
		g.drawString(msg, x+1, y+1, anchor);
		g.drawString(msg, x-1, y-1, anchor);
		g.drawString(msg, x+1, y-1, anchor);
		g.drawString(msg, x-1, y+1, anchor);
		g.setColor(color);
		g.drawString(msg, x, y, anchor);
	}
	void drawGameMenu(Graphics g){
		drawImage(g, infoBgImage, 120, 160, 3);
		drawImage(g, backgroundImage, 120, 160, 3);
		drawImage(g, menuBgImage, 120, 160, 3);
		// Entry k uses tile 2k when idle and 2k+1 when selected, on rows 28 px apart from y 118.
		// The angel beside the selected row flips between tiles 0 and 1 each paint.
		switch(subMenuIndex)
		{
		case 0:
			angelSprite.drawAnchored(g, 65, 118, (++animFrame) % 2, 20);
			// animFrame is wrapped past 1000 to stay small; only its parity is used.
			if(animFrame>1000) animFrame=0;
			gameMenuSprite.drawAnchored(g, 240/2-25, 118, 1, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 146, 2, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 174, 4, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 202, 6, 20);
			break;
		case 1:
			angelSprite.drawAnchored(g, 65, 146, (++animFrame) % 2, 20);
			if(animFrame>1000) animFrame=0;
			gameMenuSprite.drawAnchored(g, 240/2-25, 118, 0, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 146, 3, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 174, 4, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 202, 6, 20);
			break;
		case 2:
			angelSprite.drawAnchored(g, 65, 174, (++animFrame) % 2, 20);
			if(animFrame>1000) animFrame=0;
			gameMenuSprite.drawAnchored(g, 240/2-25, 118, 0, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 146, 2, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 174, 5, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 202, 6, 20);
			break;
		case 3:
			angelSprite.drawAnchored(g, 65, 202, (++animFrame) % 2, 20);
			if(animFrame>1000) animFrame=0;
			gameMenuSprite.drawAnchored(g, 240/2-25, 118, 0, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 146, 2, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 174, 4, 20);
			gameMenuSprite.drawAnchored(g, 240/2-25, 202, 7, 20);
			break;
		}
	}
	Image loadImageIfNull(Image img, String filename){
		// Returns img unchanged when it is already loaded; otherwise loads the PNG, giving null on
		// failure.
		if(img==null){
			try {
				img=Image.createImage(new StringBuffer("/images/").append(filename).append(".png").toString());
			} catch (IOException e) {
			}
		}
		return img;
	}
	void drawClippedImage(Graphics g, int screenX, int screenY,Image img, int imgX, int imgY, int width, int height, int anchor){
		if(img==null)return;
		// The offset arithmetic assumes a top-left anchor, and every caller here passes 20.
		g.setClip(screenX, screenY, width, height);
		g.drawImage(img, screenX-imgX, screenY-imgY, anchor);
		g.setClip(0, 0, 240, 320);
	}
	void drawHelp(Graphics g){
		drawImage(g, infoBgImage, 120, 160, 3);
		drawImage(g, backgroundImage, 120, 160, 3);	
		drawImage(g, menuBgImage, 120, 160, 3);
		// Same layout rule as the game menu: tiles 0/1, 2/3 and 4/5 for the three entries at y
		// 120, 160 and 200.
		switch(helpPage)
		{
		case 0:
			angelSprite.drawAnchored(g, 65, 120, (++animFrame) % 2, 20);
			if(animFrame>1000) animFrame=0;
			helpSprite.drawAnchored(g, 240/2-25, 120, 1, 20);
			helpSprite.drawAnchored(g, 240/2-25, 160, 2, 20);
			helpSprite.drawAnchored(g, 240/2-25, 200, 4, 20);
			break;
		case 1:
			angelSprite.drawAnchored(g, 65, 160, (++animFrame) % 2, 20);
			if(animFrame>1000) animFrame=0;
			helpSprite.drawAnchored(g, 240/2-25, 120, 0, 20);
			helpSprite.drawAnchored(g, 240/2-25, 160, 3, 20);
			helpSprite.drawAnchored(g, 240/2-25, 200, 4, 20);
			break;
		case 2:
			angelSprite.drawAnchored(g, 65, 200, (++animFrame) % 2, 20);
			if(animFrame>1000) animFrame=0;
			helpSprite.drawAnchored(g, 240/2-25, 120, 0, 20);
			helpSprite.drawAnchored(g, 240/2-25, 160, 2, 20);
			helpSprite.drawAnchored(g, 240/2-25, 200, 5, 20);
			break;
		}
	}
	void drawRules(Graphics g){
		drawImage(g, infoBgImage, 120, 160, 3);
		drawImage(g, backgroundImage, 120, 160, 3);
		// The title is the selected-entry tile of the help page, helpPage*2+1; rulePage equals
		// helpPage whenever rules are opened from help.
		helpSprite.drawAnchored(g, 240/2-25, 15, helpPage*2+1, 20);
		g.setColor(0x000000);
		for(int i=scrollOffset;i<rulesText[rulePage].length;i++){
			g.drawString(rulesText[rulePage][i], 120, 43+(i-scrollOffset)*20, 17);
		}
	}
	void drawAbout(Graphics g){
		drawImage(g, infoBgImage, 120, 160, 3);
		drawImage(g, backgroundImage, 120, 160, 3);
		g.setColor(0xFA0A0A);
		g.drawString("关   于", 120, 25, 17);
		g.setColor(0x000000);
		// Stops after seven lines or at the end of the list.
		for(int i=scrollOffset;i<scrollOffset+7 && i<aboutText.length;i++){
			g.drawString(aboutText[i], 120, 60+(i-scrollOffset)*25, 17);
		}
	}
	/**
	 * Position 0 is bottom-left and 1 is bottom-right. softKeySprite must already exist, which
	 * entering STATE_MAIN_MENU, STATE_LOST or STATE_WIN ensures.
	 */
	void drawSoftKey(Graphics g, int imageIndex, int position){
		switch(position){
		case 0:/*drawn from left*/
			softKeySprite.drawAnchored(g, 0, 320-softKeySprite.tileHeight, imageIndex, 20);
			break;
		case 1:/*drawn from right*/
			softKeySprite.drawAnchored(g, 240-softKeySprite.tileWidth, 320-softKeySprite.tileHeight, imageIndex, 20);
			break;
		}
	}
	void drawGame(Graphics g){
		//animation
		if(introFrames<4){
			introFrames++;
			if(introFrames==3)
				resumeMusic();
		}		
		drawImage(g, infoBgImage, 120, 160, 3);
		drawImage(g, backgroundImage, 120, 160, 3);
		drawImage(g, gameBgImage, 120, 160, 3);
		drawImage(g, frameImage, 83, 30, 20);
		drawImage(g, frameImage, 74, 271, 20);
		drawImage(g, boyImage, 37, 20, 20);
		drawImage(g, girlImage, 164, 255, 20);
		drawImage(g, signImage, 66, 215, 20);
		// Header: wins, digit tile 10 as a separator, then losses; the bottom row shows pukeCount.
		wordSprite.drawAnchored(g, 90, 36,0,20);
		drawNumber(g,128,36,winCount);
		drawSprite(g,digitSprite,140, 36, 10, 20);
		drawNumber(g,158,36,lossCount);
		wordSprite.drawAnchored(g, 83, 278, 1, 20);
		drawNumber(g,129,278,pukeCount);
		// Top-left corners of the four card places in a 2x2 grid, with indexes 0 and 1 on top and
		// 2 and 3 below; card cursor values use the same indexes.
		int[][] posArr={{66, 95},{139, 95},{66, 158},{139, 158}};
		if(animTick<100) animTick++;
		else animTick=0;
		drawTimerBar(g);
		if(needsDeal){/*判断是否发牌，true则发牌*/
			needsDeal = false;
			// dealCards fills cardValues with four numbers from 1 to 13 that can make 24. One
			// random swap reorders them, and assignCardPositions turns them into image tiles.
			dealCards(24);
			shuffleArray(cardValues);
			cardTiles = assignCardPositions(cardValues);
			phase = 0;
			phaseTicks = 0;
			// The difficulty is reset to defaultLevel on every deal, so the time limit comes from
			// phaseDurations[defaultLevel-1].
			savedLevel = levelBase;
			level = defaultLevel;
			savedCursor = 0;
			savedOpMode = 0;
			cursor = 0;
			opMode = 0;
			for(int i=0;i<4;i++){cardSlots[i] = 0;}
			for(int i=0;i<3;i++){
				selectedCards[i] = 10;
				results[i] = 0;
				pairResults[i] = 0;
				finalValues[i] = 0;
			}
			for(int i=0;i<2;i++){
				subResults[i] = 0;
				subTiles[i] = 0;
			}
			cardCount = 0;
		}
		// Phase 0 shows card backs, 1 flips random faces and reveals the ready banner, 2 is play,
		// and 3 and 4 record a win or loss and leave the screen.
		switch(phase){
		case 0:/*画牌背景*/
			for(int i=0;i<4;i++){
				drawImage(g, pukeReadyImage, posArr[i][0], posArr[i][1], 20);
			}
			// Phase 0 advances phaseTicks twice per paint. After ten paints it reaches 20, and the
			// next paint switches to phase 1 with phaseTicks already at 1 from the check below.
			if(phaseTicks<20){
				phaseTicks++;
			}else{
				phase = 1;
				phaseTicks = 0;
			}
			drawTimerBar(g);
			if(phaseTicks<phaseDurations[level-1]){
				phaseTicks++;
				break;
			}
			phase = 4;
			phaseTicks = 0;
			break;
		case 1:
			for(int i=0;i<4;i++){
				// Random tiles on each paint give a shuffling effect while the banner is revealed.
				drawCard(g, pukeImage, randomInt(1, 52), posArr[i][0], posArr[i][1], 20);
			}
			if(!roundSkip)
			{
				// The banner's width grows by 11 px per paint. phaseTicks enters at 1, so the
				// banner shows 22 px first and 77 px at phaseTicks 7, after which play starts.
				if(phaseTicks<7){
					phaseTicks++;
					drawClippedImage(g, 240/2-39, 320/2-14, readyImage, 0, 0,  (phaseTicks*11),  readyImage.getHeight(), 20);
				}else{
					phase = 2;
					phaseTicks = 0;
					stepIndex = 0;
				}
			}	
			else{
				phase = 2;
				stepIndex = 0;
				roundSkip = false;
			}
			drawTimerBar(g);
			break;
		case 2:
			// stepIndex moves forward on each confirm in keyPressed. Steps 0 to 2 pick card,
			// operator and card for the first pair; 3 to 5 pick the next pair from results[0] and
			// the two unused cards; 6 and 7 order the last two values and pick the final operator.
			switch(stepIndex)
			{
			case 0:
			case 1:
			case 2:
				for(int i=0;i<4;i++){
					if(i!=selectedCards[0])
						drawCard(g,pukeImage,cardTiles[i],posArr[i][0],posArr[i][1],20);
					else
						drawCard(g,selectPuke2Image,cardTiles[i],posArr[i][0],posArr[i][1],20);
				}

				// opMode 0 frames the card under the cursor; opMode 1 marks one of four operators
				// at x 70, 93, 116 or 139.
				switch(opMode){
				case 0:
					drawCardPair(g, chooseImage, posArr[cursor][0], posArr[cursor][1]);
					break;
				case 1:
					drawImage(g, chooseSignImage, 70+23*cursor, 214, 20);
					break;
				}
				break;
			case 3:
				for(int i=0;i<2;i++){
					drawCard(g,pukeImage,subTiles[i],posArr[i+2][0],posArr[i+2][1],20);
				}
				// Cursor 0 is results[0], which flickers between the two big digit sprites; 1 and
				// 2 frame the unused cards at places 2 and 3.
				switch (cursor)
				{
				case 0:
					if(randomInt( 0, 1)==1)
						drawLongNumber(g,bigNum2Sprite,0,results[0],123,120);
					else
						drawLongNumber(g,bigNumSprite,0,results[0],123,120);
					break;
				case 1:
				case 2:
					drawLongNumber(g,bigNumSprite,0,results[0],123,120);
					drawCardPair(g, chooseImage, posArr[cursor + 1][0], posArr[cursor + 1][1]);
					break;
				}
				break;
			case 4:
				// selectedCards[0] holds the step 3 pick: 0 means results[0], and 1 or 2 means one
				// of the unused cards.
				if(selectedCards[0]!=0){
					drawLongNumber(g,bigNumSprite,0,results[0],123,120);
					for(int i=0;i<2;i++){
						// selectedCards[0] is 1 or 2 here, so subtracting 1 gives its index in
						// subTiles.
						if(i!=selectedCards[0]-1)
							drawCard(g,pukeImage,subTiles[i],posArr[i+2][0],posArr[i+2][1],20);
						else
							drawCard(g,selectPuke2Image,subTiles[i],posArr[i+2][0],posArr[i+2][1],20);
					}
				}else{
					drawLongNumber(g,bigNumSprite,2,results[0],123,120);
					for(int i=0;i<2;i++){
						drawCard(g,pukeImage,subTiles[i],posArr[i+2][0],posArr[i+2][1],20);
					}
				}
				drawImage(g, chooseSignImage, 70+23*cursor, 214, 20);
				break;
			case 5:
				if(selectedCards[0]!=0){
					for(int i=0;i<2;i++){
						if(i!=selectedCards[0]-1)
							drawCard(g,pukeImage,subTiles[i],posArr[i+2][0],posArr[i+2][1],20);
						else
							drawCard(g,selectPuke2Image,subTiles[i],posArr[i+2][0],posArr[i+2][1],20);
					}
					switch (cursor) {
					case 0:
						if(randomInt( 0, 1)==1)
							drawLongNumber(g,bigNum2Sprite,0,results[0],123,120);
						else
							drawLongNumber(g,bigNumSprite,0,results[0],123,120);
						break;
					case 1:
					case 2:
						drawLongNumber(g,bigNumSprite,0,results[0],123,120);
						drawCardPair(g, chooseImage, posArr[cursor + 1][0], posArr[cursor + 1][1]);
						break;
					}
				}else{
					drawLongNumber(g,bigNumSprite,2,results[0],123,120);
					for(int i=0;i<2;i++){
						drawCard(g,pukeImage,subTiles[i],posArr[i+2][0],posArr[i+2][1],20);
					}
					drawCardPair(g, chooseImage, posArr[cursor + 1][0], posArr[cursor + 1][1]);
				}
				break;
			case 6:
				// Neither pick is 0 only when both step 3 and step 5 took a card. Then results[0]
				// and results[1] remain, and cursor chooses which is highlighted. Otherwise one
				// card is left, drawn alone at x 103.
				if(selectedCards[0]!=0&&selectedCards[1]!=0){
					switch (cursor) {
					case 0:
						if(randomInt( 0, 1)==1)
							drawLongNumber(g,bigNum2Sprite,2,results[0],123,120);
						else
							drawLongNumber(g,bigNumSprite,2,results[0],123,120);
						drawLongNumber(g,bigNumSprite,2,results[1],123,posArr[2][1]+30);
						break;
					case 1:
						drawLongNumber(g,bigNumSprite,2,results[0],123,120);
						if(randomInt( 0, 1)==1)
							drawLongNumber(g,bigNum2Sprite,2,results[1],123,posArr[2][1]+30);
						else
							drawLongNumber(g,bigNumSprite,2,results[1],123,posArr[2][1]+30);
						break;
					}
				}else{
					drawCard(g,pukeImage,subTiles[0],103,posArr[2][1],20);
					switch (cursor) {
					case 0:
						if(randomInt( 0, 1)==1)
							drawLongNumber(g,bigNum2Sprite,2,results[1],123,120);
						else
							drawLongNumber(g,bigNumSprite,2,results[1],123,120);
						break;
					case 1:
						drawLongNumber(g,bigNumSprite,2,results[1],123,120);
						drawCardPair(g, chooseImage, 103, posArr[2][1]);
						break;
					}
				}
				break;
			case 7:
				if(selectedCards[0]!=0&&selectedCards[1]!=0){
					switch (selectedCards[2])
					{
					case 0:
						drawLongNumber(g,bigNumSprite,2,results[0],123,120);
						drawLongNumber(g,bigNumSprite,2,results[1],123,posArr[2][1]+30);
						break;
					case 1:
						drawLongNumber(g,bigNumSprite,2,results[0],123,120);
						drawLongNumber(g,bigNumSprite,2,results[1],123,posArr[2][1]+30);
						break;
					}
				}else{
					switch (selectedCards[2])
					{
					case 0:
						drawLongNumber(g,bigNumSprite,2,results[1],123,120);
						drawCard(g,pukeImage,subTiles[0],103,posArr[2][1],20);
						break;
					case 1:
						drawLongNumber(g,bigNumSprite,2,results[1],123,120);
						drawCard(g,selectPuke2Image,subTiles[0],103,posArr[2][1],20);
						break;
					}
				}
				drawImage(g, chooseSignImage, 70+23*cursor, 214, 20);
				break;
			}
			// Running out of ticks during play counts as a loss on the next paint.
			if(phaseTicks<phaseDurations[level-1]){
				phaseTicks++;
			}else{
				phase = 4;
				phaseTicks = 0;
			}
			drawTimerBar(g);
			break;
		// This block runs once per round, because setState(STATE_WIN) below leaves the game state and
		// drawGame is not called again until the next round.
		case 3:
			++ winCount;
			++ totalWins;
			// Every tenth result closes a block. Six or more wins raise healthLevel by one; fewer
			// wins lower it only while it is above 1. Both block counters then restart. Example: 6
			// wins and 4 losses give healthLevel + 1.
			if(winCount + lossCount == 10) {
				if(winCount >= 6)
					++ healthLevel;
				else if(healthLevel > 1)
					-- healthLevel;
				winCount = 0;
				lossCount = 0;				
			}
			++ totalGames;
			// A win adds 5 to pukeCount, and everything is saved before the win screen opens.
			pukeCount += 5;
			saveStats();
			if(++frameCounter < 30){
				drawLongNumber(g,bigNumSprite,0,applyOperator(finalValues),120,160);
			}else
				frameCounter = 0;
			setState(STATE_WIN);
			break;
		case 4:
			// Reached on a wrong final value or when the timer runs out.
			++ totalGames;
			++lossCount;
			if(winCount + lossCount == 10) {
				if(winCount >= 6)
					++ healthLevel;
				else if(healthLevel > 1)
					-- healthLevel;

				winCount = 0;
				lossCount = 0;				
			}
			// pukeCount loses 5 only while it is positive.
			if(pukeCount > 0)
				pukeCount -= 5;
			saveStats();
			if(++frameCounter < 30){
				drawLongNumber(g,bigNumSprite,0,applyOperator(finalValues),120,160);
			}else
				frameCounter = 0;
			setState(STATE_LOST);		
			break;
		}
	}
	void drawWin(Graphics g){
		// winFrames counts paints of this screen for keyPressed.
		winFrames++;
		if(winImage==null)
			winImage = loadImage("win");
		// Reaching healthLevel 10 shows win2 and resets every counter during this paint. win2 then
		// stays until the next entry to STATE_WIN clears winImage.
		if(healthLevel == 10){
			winImage = loadImage("win2");
			resetGameStats();
		}
		drawImage(g, winImage, 120, 160, 3);
	}
	void drawLost(Graphics g){
		winFrames++;
		if(lostImage==null)
			lostImage = loadImage("lost");
		drawImage(g, lostImage, 120, 160, 3);
	}
	void drawCardFrame(Graphics g, Image sprite, int index, int screenX, int screenY){
		int w=0,h=0,x=0,y=0;
		// Copies a fixed region of sprite: index 0 a 15x19 cell at (84, 41), index 1 a 15x20 cell
		// at (99, 39). Any other index gives a zero-size clip and draws nothing.
		switch(index){
		case 0:
			w=15;
			h=19;
			x=84;
			y=41;
			break;
		case 1:
			w=15;
			h=20;
			x=99;
			y=39;
			break;
		}
		drawClippedImage(g, screenX, screenY, sprite, x, y,w,h,20);
	}
	int applyOperator(int[] arr){
		int ret = 0;
		// Reads arr as left, operator, right. The codes are 0 add, 1 subtract, 2 multiply and 3
		// divide, the same codes generateEquation and the operator cursor use.
		switch(arr[1]){
		case 0:
			ret = arr[0] + arr[2];
			break;
		case 1:
			// Subtraction gives the absolute difference, so order does not matter: 3 and 8 give 5
			// either way.
			ret = (arr[0] > arr[2]) ? (arr[0] - arr[2]) : (arr[2] - arr[0]);
			break;
		case 2:
			ret = arr[0] * arr[2];
			break;
		case 3:
			if(arr[2] != 0){
				// Division counts only when exact, reading left by right: 12 and 3 give 4, while 7
				// and 2, or 3 and 12, give 0.
				ret = (arr[0] % arr[2] == 0) ? (arr[0] / arr[2]) : 0;
			}else{
				// With a zero divisor the result is 0: if left is nonzero, 0 % left is 0 and 0 /
				// left is 0.
				if(arr[0] != 0){
					ret = (arr[2] % arr[0] == 0) ? (arr[2] / arr[0]) : 9999;
				}
			}
			break;
		}
		return ret;
	}
	void drawCardPair(Graphics g, Image sprite, int screenX, int screenY){
		// A random choice between the two left cells on each paint makes the frame flicker; the
		// third cell is drawn one pixel to the right over it.
		int index=randomInt(0, 1);
		drawClippedImage(g, screenX-4, screenY-4, sprite, index*37, 0, 37, 49, 20);
		drawClippedImage(g, screenX-3, screenY-4, sprite, 74, 0, 37, 49, 20);
	}
	void drawTimerBar(Graphics g){
		// Draws the empty 10x152 gauge; the fill below grows upward from y 236.
		drawClippedImage(g,208,84,timeImage,0,0,10,152,20);
		g.setColor(0x343FFF);
		// Ticks per pixel, scaled by 1000, so the 150 px bar fills exactly at the time limit
		// without losing precision to integer division. Example: level 1 gives 580000/150 = 3866,
		// so at phaseTicks 290 the bar is 290000/3866 = 75 px tall.
		int milliTicksPerPixel =( phaseDurations[level-1]*1000)/150;
		if(phase == 2)
		{
			g.fillRect(210,236-(phaseTicks*1000)/milliTicksPerPixel,6,(phaseTicks*1000)/milliTicksPerPixel);
			angelSprite.drawAnchored(g, 194, 231-(phaseTicks*1000)/milliTicksPerPixel, (++animFrame) % 2, 20);
		}
		else if(phase < 2)
		{
			angelSprite.drawAnchored(g, 194, 231, 1, 20);
		}
		if(animFrame>1000) animFrame=0;		
	}
	/**
	 * Counts changes of the clock's second and wraps to 0 on reaching interval.
	 */
	int tickSecond(int interval) {
		Calendar sysc=Calendar.getInstance();
		// secondCounter grows only when the clock's second differs from the last reading, so it
		// counts at most one per call. The value returned runs from 0 to interval-1.
		if(lastSecond!=sysc.get(Calendar.SECOND)){
			lastSecond=sysc.get(Calendar.SECOND);
			secondCounter++;
		}
		if(secondCounter==interval) secondCounter=0;
		return secondCounter;
	}
	void drawAnimatedFrame(Graphics g, Image imgPoke, int index, int screenX, int screenY){
		// Cells are 28x26 in the row at y 38. Index 0 shows the second cell; index 1 steps through
		// cells 0, 1 and 2 on successive calls.
		int w=28,h=26,x=0,y=38;
		switch(index){
		case 0:
			drawClippedImage(g, screenX, screenY, imgPoke, x+w, y, w, h, 20);
			break;
		case 1:
			if(animIndex<2)animIndex++;
			else animIndex=0;
			drawClippedImage(g, screenX, screenY, imgPoke, x+animIndex*w, y, w, h, 20);
			break;
		}
	}
	/**
	 * Draws num centred on (screenX, screenY), advancing pitch px per digit. Index 0 and 2 use the
	 * same metrics, and index 1 uses an 11 px pitch. Example: 24 draws 2 then 4, with the first
	 * digit at screenX-17.
	 */
	void drawLongNumber(Graphics g, TileImage sprite, int index, long num, int screenX, int screenY) 
	{
		int w=16,h=19,x=0,y=0;
		int pitch=17; 
		// The digit count comes from the decimal string, so 0 gives one digit.
		int length = String.valueOf(num).length();
		int[] digits = new int[length];
		long rest = num;
		switch(index){
		case 0:
			w=16;
			h=19;
			x=0;
			y=0;
			pitch=17;
			break;
		case 1:
			w=9;
			h=10;
			x=0;
			y=28;
			pitch=11;
			break;
		case 2:
			w=16;
			h=19;
			x=0;
			y=0;
			pitch=17;
			break;
		}
		/*拆分出每一位数字*/
		for(int i = 0; i < length; i++)
		{
			int placesLeft = length - i;
			if (placesLeft != 1)
			{
				// place is 10 to the power of the digits still to come, so this digit is rest /
				// place. For 104 this gives 1 and leaves 4, then 0 and leaves 4.
				long place = 1; 
				for (int j = 0; j < placesLeft - 1; j++)
					place *= 10;
				digits[i] = (int)(rest / place);
				rest -= digits[i] * place;
			}
			else
				digits[i] = (int)rest;
		}
		for (int i = 0; i < digits.length; i++){
			// The left edge is screenX minus half the total width, and screenY - h/2 centres the
			// row vertically: for h 19 the digits start 9 px above screenY.
			sprite.drawAnchored(g,screenX-((digits.length)*pitch)/2+i*pitch,screenY-h/2,digits[i], 20);
		}
	}
	void drawNumber(Graphics g, int screenX, int screenY, int number){
		// Digits are peeled from the right by %10 and /10, so 305 becomes 3, 0, 5. The row is
		// centred on screenX using digitSprite's tile width and drawn from screenY down.
		byte length= (byte)String.valueOf(number).length();
		byte[] digits=new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			digits[i]=(byte)(number % 10);
			number/=10;
		}
		for(int i=0;i<length;i++){
			drawSprite(g,digitSprite,screenX-(length*digitSprite.tileWidth)/2 + i*digitSprite.tileWidth, screenY, digits[i],20);
		}
	}
	public void resetGameStats()
	{
		winCount = 0;
		lossCount = 0;			
		totalGames = 0;	
		healthLevel = 0;	
		pukeCount = 0;
		totalWins = 0;		
		// Saving and then loading keeps the fields in step with what the store holds.
		saveStats();
		loadStats();
	}
	public void drawStatsPanel(Graphics g){
		g.setColor(0x00000000);
		drawImage(g, infoBgImage, 120, 160, 3);
		drawImage(g, backgroundImage, 120, 160, 3);	
		// The first block shows the current ten-game block, and the second shows all games played.
		g.drawString("本  关:", 50, 55, 20);
		g.drawString("胜:", 100, 85, 20);
		g.drawString(String.valueOf(winCount), 140, 85, 20);
		g.drawString("负:", 100, 115, 20);
		g.drawString(String.valueOf(lossCount), 140, 115, 20);
		g.drawString("总  数:", 50, 135, 20);
		g.drawString("胜:", 100, 165, 20);
		g.drawString(String.valueOf(totalWins), 140, 165, 20);
		g.drawString("负:", 100, 195, 20);
		// Overall losses are derived as totalGames - totalWins rather than stored.
		g.drawString(String.valueOf(totalGames - totalWins), 140, 195, 20);
		g.drawString("健康信息:", 50, 220, 20);
		drawImage(g, healthBgImage, 53, 259, 20);
		// Health shows one 10 px segment per level from x 65, with the icon over the last one, or
		// the icon alone at x 59 when the level is 0. Example: level 3 puts segments at 65, 75 and
		// 85 and the icon at 87.
		if (0 == healthLevel)
			drawImage(g, healthIconImage, 59, 250, 20);
		for(int i = 0; i < healthLevel; i++)
		{
			drawImage(g, healthImage, 65+i*10, 265, 20);
			if (i == healthLevel-1)
			{
				drawImage(g, healthIconImage, 65+(i+1)*10-8, 250, 20);
			}
		}
	}
	int[] shuffleArray(int[] arr){/*随机交换两张牌*/
		int i1 = randomInt( 0, arr.length - 1);
		int i2 = randomInt( 0, arr.length - 1);
		// The add-and-subtract swap needs distinct indexes: with i1 == i2 it would double the
		// value and then zero it. Only one pair is swapped per call, and none when the two draws
		// match.
		if(i1 != i2)
		{
			arr[i1] += arr[i2];
			arr[i2] = arr[i1] - arr[i2];
			arr[i1] = arr[i1] - arr[i2];
		}
		return arr;
	}
	/**
	 * cardTile is the 1-based tile index from assignCardPositions. The corner tiles are chosen
	 * from cardTile % 8, where 0 stands for the eighth tile of a row.
	 */
	void drawCard(Graphics g, Image imgPoke, int cardTile, int screenX, int screenY, int anchor){
		int CardHei=41;/*扑克牌高度*/
		int CardWidth=31;/*扑克牌宽度*/
		drawClippedImage(g, screenX, screenY, imgPoke, 0, 0, CardWidth, CardHei, anchor);
		// assignCardPositions gives values 1 to 7 odd tiles and 8 to 13 even ones, so cardTile % 8
		// splits the first two offsets (1 to 4) from the last two. Tiles 33 and 37 both draw
		// corner tiles 32 and 36, while 35 and 39 both draw 34 and 38.
		if (cardTile % 8 <= 4 && cardTile % 8 != 0)
		{
			numPokeSprite.drawAnchored(g, screenX+3,screenY+3,cardTile-1, 20);
			numPokeSprite.drawAnchored(g, screenX+CardWidth-10,screenY+CardHei-10,cardTile-1+4, 20);
		}
		else
		{
			numPokeSprite.drawAnchored(g, screenX+3,screenY+3,cardTile-1-4, 20);
			numPokeSprite.drawAnchored(g, screenX+CardWidth-10,screenY+CardHei-10,cardTile-1, 20);
		}
		// ageSprite corners follow the remainder in pairs: 1-2, 3-4, 5-6 and 7-0 each use their
		// own tiles.
		if (cardTile % 8 <= 2 && cardTile % 8 != 0 )
		{
			ageSprite.drawAnchored(g, screenX+CardWidth-3-8,screenY+3,1, 20);
			ageSprite.drawAnchored(g, screenX+3,screenY+CardHei-3-8,0, 20);
		}
		else if (cardTile % 8 <= 4 && cardTile % 8 != 0)
		{
			ageSprite.drawAnchored(g, screenX+CardWidth-3-8,screenY+3,2, 20);
			ageSprite.drawAnchored(g, screenX+3,screenY+CardHei-3-8,3, 20);
		}
		else if (cardTile % 8 <= 6)
		{
			ageSprite.drawAnchored(g, screenX+CardWidth-3-8,screenY+3,4, 20);
			ageSprite.drawAnchored(g, screenX+3,screenY+CardHei-3-8,4, 20);
		}
		else if(cardTile % 8 == 7 || cardTile % 8 == 0)
		{
			ageSprite.drawAnchored(g, screenX+CardWidth-3-8,screenY+3,5, 20);
			ageSprite.drawAnchored(g, screenX+3,screenY+CardHei-3-8,6, 20);
		}
		// The centre tile, cardTile % 11 + 1, is always within 1..11.
		pukeIconSprite.drawAnchored(g, screenX+7,screenY+12, cardTile % 11 + 1, 20);
	}
	void dealCards(int result){/*发牌*/
		int tmp1, tmp2;
		int[] arr;
		// Builds the hand backward from result, so a solution always exists. Shape 0 splits result
		// into two values and each of those into two cards: (c0 op0 c1) op1 (c2 op2 c3). Shape 1
		// chains them: c0 op0 (c1 op1 (c2 op2 c3)).
		int randType = randomInt( 0, 1);
		switch(randType){
		case 0:
			arr = generateEquation(result);
			tmp1 = arr[0];
			tmp2 = arr[1];
			// operatorIndex keeps the operators used. The outer operator sits in slot 1 for shape 0
			// and in slot 0 for shape 1.
			operatorIndex[1] = arr[2];

			arr = generateEquation(tmp1);
			cardValues[0] = arr[0];
			cardValues[1] = arr[1];
			operatorIndex[0] = arr[2];
			arr = generateEquation(tmp2);
			cardValues[2] = arr[0];
			cardValues[3] = arr[1];
			operatorIndex[2] = arr[2];
			break;
		case 1:
			arr = generateEquation(result);
			cardValues[0] = arr[0];
			tmp1 = arr[1];
			operatorIndex[0] = arr[2];
			arr = generateEquation(tmp1);
			cardValues[1] = arr[0];
			tmp2 = arr[1];
			operatorIndex[1] = arr[2];
			arr = generateEquation(tmp2);
			cardValues[2] = arr[0];
			cardValues[3] = arr[1];
			operatorIndex[2] = arr[2];
			break;
		}
	}
	int[] generateEquation(int result){
		// Returns [x, y, op] with x op y equal to result and both x and y within 1..13, retrying
		// random y values until x fits. Example: result 24 with op 2 and y 8 gives x 3.
		int[] retArr = {0, 0, 0};/*提取运算式*/
		int misses = 0;
		retArr[2]=randomInt(0, 3);
		do{
			/*连续多次失败后换一个运算符*/
			if(misses < 5){
				++misses;
			}else{
				misses = 0;
				retArr[2] = randomInt(0, 3);
			}
			// y lies between a random lower bound of 1 to 4 and a random upper bound of 10 to 13,
			// so it always falls within 1..13.
			retArr[1] = randomInt( randomInt( 1, 4), randomInt(10, 13));
			switch(retArr[2]){
			case 0:
				retArr[0] = result - retArr[1];
				break;
			case 1:
				retArr[0] = result + retArr[1];
				break;
			case 2:
				if(result % retArr[1] == 0){
					retArr[0] = result/retArr[1];
					break;
				}
				// A non-divisor leaves 0, which the loop condition rejects.
				retArr[0] = 0;
				break;
			case 3:
				retArr[0] = result * retArr[1];
				break;
			}
		}while(retArr[0] <= 0 || retArr[0] >= 14);
		return retArr;
	}
	int[] assignCardPositions(int[] arr) {/*摆放牌位置*/
		// Value v from 1 to 7 starts at tile 1 + (v-1)*8, and v from 8 to 13 at 2 + (v-8)*8, so
		// low and high values share rows but take odd and even tiles. Example: 5 starts at 33 and
		// 10 at 18.
		int[] retArr = new int[arr.length];
		int seed = 0;
		int pos = 0;
		for(int i=0;i<arr.length;i++){/*牌的点数转换为牌在图片里的位置*/
			if(arr[i] >= 1 && arr[i] <= 7){
				retArr[i] = 1 + (arr[i] - 1) * 8;
			}
			if(arr[i] >= 8 && arr[i] <= 13){
				retArr[i] = 2 + (arr[i] - 8) * 8;
			}
		}
		for(int i = 0; i < retArr.length; i++){/*随机选择花色，避免与前面的牌重复*/
			do{
				// A random offset of 0, 2, 4 or 6 picks one of four tiles per value, retried until
				// no earlier card uses it. Only four cards are placed, so a free tile always
				// exists. Example: 5 can become 33, 35, 37 or 39.
				seed = retArr[i] + randomInt(0, 3) * 2;
				boolean flag = true;
				for(int j = 0; j < i; j++){
					if(seed == retArr[j]){
						flag = false;
					}
				}
				if(flag)
					break;
			}while(true);
			retArr[i] = seed;
		}
		return retArr;
	}
	/*returns a random integer from first to first+|last-first|*/
	private int randomInt(int first,int last){
		int ret=0;
		if(first==last)return first;
		ret=first+Math.abs(rng.nextInt())%(Math.abs(last-first)+1);
		return ret;
	}
	private void loadStats(){
		// Reads slots 0 to 5 one at a time, each through its own SaveStore; a negative stored
		// healthLevel is raised to 0.
		winCount=loadStat(0);
		lossCount=loadStat(1);
		totalGames=loadStat(2);
		healthLevel=loadStat(3);
		if(healthLevel < 0) healthLevel = 0;
		pukeCount=loadStat(4);
		totalWins=loadStat(5);
	}
	private void saveStats(){
		// Writes the same six slots that loadStats reads; slot 6 holds the sound flag and is
		// written only from the sound screen.
		saveStat(0,winCount);
		saveStat(1,lossCount);
		saveStat(2,totalGames);
		saveStat(3,healthLevel);	
		saveStat(4,pukeCount);
		saveStat(5,totalWins);		
	}
	void saveStat(int id,int value){
		// Each call opens a SaveStore, sets one value and flushes it, so saveStats performs six
		// separate flushes.
		SaveStore ss=new SaveStore();
		ss.setValue(id,value);
		ss.flush();
		ss=null;
		System.gc();
	}
	int loadStat(int id){
		SaveStore ss=new SaveStore();
		// Reads straight from the store's values array by slot id.
		int value=ss.values[id];
		ss=null;
		System.gc();
		return value;
	}
	protected void showNotify(){
		hidden=false;
		// Music plays only on the game and result screens, so only those resume it; repainting
		// restarts on its own because run watches hidden.
		switch(state)
		{
		case STATE_GAME:
		case STATE_LOST:
		case STATE_WIN:
			resumeMusic();
			break;
		}
	}
	protected void hideNotify(){
		hidden=true;
		switch(state)
		{
		case STATE_GAME:
		case STATE_LOST:
		case STATE_WIN:
			pauseMusic();
			break;
		}
	}	
	/**
	 * Repaints, then sleeps out the rest of frameDelayMs. While the canvas is hidden it only sleeps,
	 * a frame at a time. The loop ends once gameThread no longer refers to this thread.
	 */
	public void run()
	{		
		// The music player is created here; later screens only start and stop it.
		playMidi(0);
		while(gameThread==Thread.currentThread()){
			while(!hidden){
				frameStartMs=System.currentTimeMillis();
				repaint();
				frameEndMs=System.currentTimeMillis();
				// repaint only queues a paint, so the measured time is usually short and the
				// thread sleeps for most of the 100 ms frame: 30 ms spent leaves a 70 ms sleep.
				if(frameEndMs-frameStartMs<frameDelayMs){
					try{
						Thread.sleep(frameDelayMs-(frameEndMs-frameStartMs));
					}catch(Exception e){}
				}                        
			}
			/*隐藏时不重绘，每帧醒来查看一次*/
			try{Thread.sleep(frameDelayMs);}catch(Exception e){}
		}
	}	
	/*键值：-6左软键，-7右软键，8确定，1上，2左，5右，6下，48数字0，53数字5*/
	public void keyPressed(int keyCode){
		keyCode=mapKey(keyCode);
		// Keys are dropped while setState is still loading a screen.
		if(!ready)return;
		switch(state){
		case STATE_LOGO:
			// Any key skips the current logo, or leaves the logo screen when the second logo is
			// showing.
			if(logoIndex<1){
				logoFrame=0;
				logoIndex++;
			}else{
				setState(STATE_MAIN_MENU);
			}
			break;
		case STATE_MAIN_MENU:
			switch(keyCode){
			case SOFT_LEFT:
			case GAME_FIRE:
				switch(mainMenuIndex){
				case 0:
					// Starting from the main menu always deals fresh cards; resuming from the
					// in-game menu does not set needsDeal.
					needsDeal = true;
					introFrames = 0;
					setState(STATE_GAME);break;
				case 1:
					setState(STATE_SOUND);break;
				case 2:
					fromGameMenu = false;
					helpPage = 0;
					setState(STATE_HELP);break;
				case 3:
					setState(STATE_STATS);break;
				case 4:
					setState(STATE_ABOUT);break;
				case 5:
					setState(STATE_EXIT);
					GameMIDlet.quit();
					break;
				}break;
			case GAME_UP:
			case GAME_LEFT:
				// The main menu list is clamped to 0..5 rather than wrapped.
				if(mainMenuIndex>0){
					mainMenuIndex--;
					menuDown = true;
				}
				break;
			case GAME_RIGHT:
			case GAME_DOWN:
				if(mainMenuIndex<5){
					mainMenuIndex++;
					menuUp = true;
				}
				break;
			}

			repaint();
			break;
		case STATE_GAME_MENU:
			switch(keyCode){
			// The right soft key resumes the paused round as it was, since needsDeal and the round
			// fields are untouched.
			case SOFT_RIGHT:      
				introFrames = 0;
				setState(STATE_GAME);
				break;
			case SOFT_LEFT:
			case GAME_FIRE:
				switch(subMenuIndex){
				case 0:
					introFrames = 0;
					setState(STATE_GAME);
					break;
				case 1:
					fromGameMenu = true;
					helpPage = 0;
					setState(STATE_HELP);
					break;
				case 2:
					setState(STATE_MAIN_MENU);
					break;
				case 3:
					GameMIDlet.quit();
					break;
				}
				break;
			case GAME_UP:
			case KEY_2:
				subMenuIndex--;
				if(subMenuIndex == -1){
					subMenuIndex = 3;
				}
				break;
			case GAME_DOWN:
			case KEY_8:
				subMenuIndex++;
				if(subMenuIndex == 4){
					subMenuIndex = 0;
				}
				break;
			}
			break;
		case STATE_RULES:
			switch(keyCode){
			case SOFT_RIGHT:
				setState(STATE_HELP);break;
			}
			break;
		case STATE_STATS:
			switch(keyCode){
			case SOFT_RIGHT:
				setState(STATE_MAIN_MENU);
				break;
			case SOFT_LEFT:
			case GAME_FIRE:
				setState(STATE_CLEAR_ASK);
				break;
			}
			break;
		case STATE_ABOUT:
			switch(keyCode){
			case SOFT_RIGHT:
				setState(STATE_MAIN_MENU);
				break;		
			}
			break;			
		case STATE_SOUND:
			switch(keyCode){
			case SOFT_LEFT:
				setState(STATE_MAIN_MENU);			
				break;
			// Up and down both toggle the flag and store it in slot 6. The player is not started
			// here, so a change is heard from the next entry to the game screen.
			case GAME_UP:
				if(soundOn==1){
					soundOn=0;
					saveStat(6,0);
				}else{
					soundOn=1;
					saveStat(6,1);
				}
				break;
			case GAME_DOWN:
				if(soundOn==1){
					soundOn=0;
					saveStat(6,0);
				}else{
					soundOn=1;
					saveStat(6,1);
				}
				break;
			}
			break;  
		case STATE_HELP:
			switch(keyCode){    	
			case SOFT_RIGHT:      
				// fromGameMenu sends the back key to whichever menu opened help.
				if(fromGameMenu)
				{
					setState(STATE_GAME_MENU);
					fromGameMenu = false;
				}
				else
					setState(STATE_MAIN_MENU);							
				break;
			case SOFT_LEFT:
			case GAME_FIRE:
				// The rules page shown is the highlighted help entry.
				rulePage = helpPage;
				setState(STATE_RULES);break;
			case GAME_UP:
				helpPage--;
				if(helpPage<0){
					helpPage = 2;
				}
				break;
			case GAME_DOWN:
				helpPage++;
				if(helpPage>2){
					helpPage = 0;
				}
				break;
			}
			break;
		case STATE_GAME:
			switch(keyCode){
			case SOFT_LEFT:
				// Opening the in-game menu pauses the music and always highlights its first entry.
				subMenuIndex = 0;
				setState(STATE_GAME_MENU);		
				break;
			case GAME_UP:
				switch(phase)
				{
				case 2:
					/*在选择运算符时返回上一步*/
					if(opMode == 1)
					{
						// Up while choosing an operator drops back to the card choice of the step
						// before and clears that step's pick, which step 6 keeps in
						// selectedCards[2]. Step 0's pick is also taken off cardSlots.
						opMode = 0;
						if(stepIndex > 0)
							stepIndex -= 1;
						if(stepIndex == 0)
							--cardCount;
						selectedCards[stepIndex == 6 ? 2 : 0] = 10;
					}					
					switch(stepIndex){
					// In step 0, up moves the card cursor from the bottom row to the top one: 2 to
					// 0 and 3 to 1.
					case 0:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}else
							if(cursor > 1)
								cursor -= 2;
						break;
					case 1:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}
						break;
					case 2:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}
						else if(cursor > 1){
							// In step 2, up lands on a top-row card other than the first pick: 1
							// if card 0 was taken, else 0.
							cursor = selectedCards[0] == 0 ? 1 : 0;
						}
						break;
					case 3:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}
						else
						{
							if(cursor!=0)
								cursor = 0;
						}
						break;
					case 4:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}
						break;
					case 5:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}
						else
						{
							if(cursor!=0 && selectedCards[0] != 0)
								cursor = 0;
						}
						break;
					case 6:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}
						else
						{
							if(cursor!=0)
								cursor = 0;
						}
						break;
					case 7:
						if(opMode == 2){
							cursor = savedCursor;
							opMode = savedOpMode;
						}
						break;
					}
					break;
				}
				break;
			case GAME_LEFT:
				switch(phase)
				{
				case 2:
					switch(stepIndex){
					case 0:
					case 1:
						if(cursor>0)
							cursor -= 1;
						break;
					case 2:
						// In step 2, left and right step through 0..3 in order, jumping over
						// selectedCards[0], the card already taken. With card 1 taken, left from 2
						// goes to 0.
						switch (selectedCards[0])
						{
						case 0:
							if(cursor>1)
								cursor -= 1;
							break;
						case 1:
							if(cursor>2)
								cursor -= 1;
							else if(cursor==2)
								cursor=0;
							break;
						case 2:
							if(cursor==3)
								cursor=1;
							else if(cursor==1)
								cursor=0;
							break;
						case 3:
							if(cursor>0)
								cursor -= 1;
							break;
						}
						break;
					case 3:
						if(cursor>0)
							cursor -= 1;
						break;
					case 4:
						if(cursor>0)
							cursor -= 1;
						break;
					case 5:
						// In step 5 the step 3 pick is skipped the same way, over cursor values
						// 0..2.
						switch (selectedCards[0])
						{
						case 0:
							if(cursor>1)
								cursor -= 1;
							break;
						case 1:
							if(cursor==2)
								cursor=0;
							break;
						}
						break;
					case 6:
						if(cursor>0)
							cursor -= 1;
						break;
					case 7:
						if(cursor>0)
							cursor -= 1;
						break;
					}
					break;
				}
				break;
			case GAME_RIGHT:
				switch(phase)
				{
				case 2:
					switch(stepIndex){
					case 0:
					case 1:
						if(cursor<3)
							cursor += 1;
						break;
					case 2:
						switch (selectedCards[0])
						{
						case 0:
							if(cursor<3)
								cursor += 1;
							break;
						case 1:
							if(cursor==0)
								cursor=2;
							else if(cursor<3)
								cursor += 1;
							break;
						case 2:
							if(cursor==1)
								cursor=3;
							else if(cursor<3)
								cursor += 1;
							break;
						case 3:
							if(cursor<2)
								cursor += 1;
							break;
						}
						break;
					case 3:
						if (cursor<2)
							cursor += 1;
						break;
					case 4:
						if(cursor<3)
							cursor += 1;
						break;
					case 5:
						switch (selectedCards[0])
						{
						case 0:
							if (cursor<2)
								cursor += 1;
							break;
						case 1:
							if (cursor==0)
								cursor=2;
							break;
						case 2:
							if (cursor<1)
								cursor=1;
							break;
						}
						break;
					case 6:
						if(cursor<1)
							cursor += 1;
						break;
					case 7:
						if(cursor<3)
							cursor += 1;
						break;
					}
					break;
				}
				break;
			case GAME_DOWN:
				switch(phase)
				{
				case 2:
					switch(stepIndex){
					case 0:
						// Down moves a top-row card cursor to the card below it.
						if(opMode == 0 && cursor < 2)
							cursor += 2;
						break;
					case 2:
						if(opMode == 0 && cursor < 2){
							// If the card below is the one already taken, down goes to the other
							// bottom card: with card 2 taken, 0 and 1 both go to 3; with card 3
							// taken, both go to 2.
							switch (selectedCards[0])
							{
							case 0:
							case 1:
								cursor += 2;
								break;
							case 2:
								cursor = 3;
								break;
							case 3:
								cursor = 2;
								break;
							}
						}
						break;
					case 3:
						if(opMode == 0 && cursor == 0)
							cursor = 1;
						break;
					case 5:
						if(opMode == 0 && cursor == 0){
							// Down from results[0] goes to the first unused card not already
							// picked in step 3.
							cursor = selectedCards[0] == 1 ? 2 : 1;
						}
						break;
					case 6:
						if(opMode == 0 && cursor == 0)
							cursor = 1;
						break;
					}
					break;
				}
				break;
				//确定键
			case GAME_FIRE:
			case KEY_5:
				switch(phase)
				{
				case 2:  
					// Each confirm during play stores the pick for the current step and then
					// advances stepIndex by one, whatever the step.
					switch(stepIndex){
					case 0:
						// Step 0: the first card's value becomes the left operand in
						// pairResults[0] and is recorded in cardSlots; the cursor then moves to
						// the operator row.
						selectedCards[0] = cursor;
						cardSlots[cardCount] = cardValues[cursor];
						pairResults[stepIndex] = cardSlots[cardCount];
						++cardCount;						
						opMode = 1;
						cursor = 0;
						break;
					case 1:
						// Step 1: the operator code 0..3 goes to pairResults[1], and the card
						// cursor starts on a card other than the first pick.
						pairResults[stepIndex] = cursor;
						opMode = 0;
						cursor = selectedCards[0] == 0 ? 1 : 0;
						break;
					case 2:
						selectedCards[1] = cursor;
						cardSlots[cardCount] = cardValues[cursor];
						pairResults[stepIndex] = cardSlots[cardCount];				
						++cardCount;
						// Step 2: the second card completes the pair, and its value becomes
						// results[0]; for example, 8 and 3 with operator 2 give 24.
						results[0] = applyOperator(pairResults);
						int subCount = 0;
						// The two unused cards keep their original order in subResults and
						// subTiles. Cursor values 1 and 2 in steps 3 to 5 refer to these entries,
						// and 0 refers to results[0].
						for(int i = 0; i < 4; i++){
							if(selectedCards[0] != i && selectedCards[1] != i)
							{
								subResults[subCount]=cardValues[i];
								subTiles[subCount]=cardTiles[i];
								subCount++;
							}
						}
						// Both picks are cleared to 10, so from step 3 on selectedCards holds only
						// the new picks.
						selectedCards[0] = 10;
						selectedCards[1] = 10;
						cursor=0;
						opMode = 0;						
						break;
					case 3:
						// Step 3: cursor 0 takes results[0] as the left operand, and 1 or 2 takes
						// the matching unused card.
						selectedCards[0] = cursor; // <position>
						switch (cursor)
						{
						case 0:
							pairResults[0] = results[0];
							break;
						case 1:
							cardSlots[2] = subResults[0];
							pairResults[0] = subResults[0];
							break;
						case 2:
							cardSlots[2] = subResults[1];
							pairResults[0] = subResults[1];
							break;
						}
						opMode = 1;
						cursor = 0;
						break;
					case 4:							
						pairResults[1] = cursor;// <sign>						
						opMode = 0;
						// Step 4: after the operator, the cursor starts on results[0] unless step
						// 3 took it; in that case it starts on the first unused card.
						cursor = selectedCards[0] == 0 ? 1 : 0;						
						break;
					case 5:
						selectedCards[1] = cursor; // <num>
						switch (cursor)
						{
						case 0:
							pairResults[2] = results[0];
							cursor=1;
							break;
						case 1:
							if (selectedCards[0]==0)
								cardSlots[2] = subResults[0];
							else
								cardSlots[3] = subResults[0];							
							pairResults[2] = subResults[0];
							cursor=0;
							break;
						case 2:
							if (selectedCards[0]==0)
								cardSlots[2] = subResults[1];
							else
								cardSlots[3] = subResults[1];
							pairResults[2] = subResults[1];
							cursor=0;
							break;
						}
						// results[1] is the value of the second pair.
						results[1] = applyOperator(pairResults);
						// When results[0] took part, one card is left over. With selectedCards[1]
						// = 1, subResults[0] was used, and index 2 - 1 = 1 holds the leftover,
						// which moves into pairResults[0] and subTiles[0] for steps 6 and 7. When
						// both picks were cards, nothing moves and results[0] and results[1] are
						// the last two values.
						if(selectedCards[0] == 0){
							pairResults[0] = subResults[2-selectedCards[1]];
							subTiles[0] = subTiles[2-selectedCards[1]];
						}else if(selectedCards[1] == 0){
							pairResults[0] = subResults[2-selectedCards[0]];
							subTiles[0] = subTiles[2-selectedCards[0]];
						}
						opMode = 0;
						break;
					case 6:
						selectedCards[2] = cursor; // <position>
						// Step 6: cursor picks which value goes on the left of the final
						// operation, and finalValues[2] gets the other. With two results, cursor 0
						// puts results[0] first; with one card left, cursor 0 puts results[1]
						// first.
						if(selectedCards[0] != 0 && selectedCards[1] != 0)
						{
							finalValues[0] = results[cursor];
							finalValues[2] = results[1 - cursor];
						}
						else
						{
							if (cursor==0)
							{
								finalValues[2] = pairResults[0];
								finalValues[0] = results[1];
							}
							else
							{
								finalValues[0] = pairResults[0];
								finalValues[2] = results[1];
							}
						}
						opMode = 1;
						cursor = 0;
						break;
					case 7:
						// Step 7: the final operator completes finalValues, and the round is won
						// only if they evaluate to exactly 24.
						finalValues[1] = cursor; // <sign>				
						for(int i = 0; i < 3; i++){
							if(applyOperator(finalValues) == 24){
								phase = 3; // win
							}else{
								phase = 4; // lose
							}
						}
						break;
					case 8:           
						applyOperator(finalValues);
						break;
					}
					stepIndex++;
					break;
				}
				break;	
			case KEY_0:
				/*reset for a new round*/
				resetRound();
				break;
			}

			break;
		case STATE_CLEAR_ASK:
			switch(keyCode){
			case SOFT_RIGHT:   
				setState(STATE_STATS);				
				break;
			case SOFT_LEFT:
			case GAME_FIRE:			
				resetGameStats();
				setState(STATE_STATS);
				break;
			}
			break;
		case STATE_LOST:
			switch(keyCode){
			case SOFT_RIGHT:
			case GAME_FIRE:
				needsDeal=true;
				// needsDeal is set at once, but the screen changes only after winFrames shows two
				// paints of the result; the left soft key returns to the main menu under the same
				// condition.
				if( winFrames > 1)
				{
					setState(STATE_GAME);
					winFrames = 0;
				}
				break;    	
			case SOFT_LEFT:
				if( winFrames > 1)
				{
					setState(STATE_MAIN_MENU);
					winFrames = 0;
				}
				break;
			}			
			break;
		case STATE_WIN:
			switch(keyCode){
			case SOFT_RIGHT:
			case GAME_FIRE:
				needsDeal=true;
				if( winFrames > 1)
				{
					setState(STATE_GAME);
					winFrames = 0;
				}
				break;    	
			case SOFT_LEFT:
				if( winFrames > 1)
				{
					setState(STATE_MAIN_MENU);
					winFrames = 0;
				}
				break;
			}			
			break;
		}
	}
	void resetRound(){
		// Clears every pick and result for another try at the same cards. needsDeal stays false,
		// so cardValues and cardTiles are kept, and roundSkip makes phase 1 skip the banner
		// without resetting phaseTicks. stepIndex returns to 0 when phase 1 hands over to phase 2.
		roundSkip = true;
		phase = 1; 
		savedCursor = 0;
		savedOpMode =0 ;
		cursor = 0;
		opMode = 0;
		for(int i=0;i<4;i++){cardSlots[i] = 0;}
		for(int i=0;i<3;i++){
			selectedCards[i] = 10;
			results[i] = 0;
			pairResults[i] = 0;
			finalValues[i] = 0;
		}
		for(int i=0;i<2;i++){
			subResults[i] = 0;
			subTiles[i] = 0;
		}
		cardCount = 0;
	}
}
