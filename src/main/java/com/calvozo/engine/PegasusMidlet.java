package com.calvozo.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.SpriteAssets;
import unnamed.LoadingCanvas;
import unnamed.MainMenu;

public class PegasusMidlet extends MIDlet {

	//Singleton Pattern
	private static PegasusMidlet app; 	//instance of this object

	private int effectsVolume = 60; //user options
	private int difficulty = 0;
	private int firstLevel = 1;
	private static PegasusCanvas canvas; //our GameScreen canvas
	private boolean gameRunning; //boolean flag to tell if we've already started the game

	private boolean started = false;

	private Displayable currentDisplayable; //current screen being displayed

	private LoadingCanvas splash;

	private SoundManager soundManager; //custom sound library

	private boolean savedGameExists = false;
	private boolean userIdFound = false;
	private boolean userNameFound = false;

	private long userID;
	private String userName = "";

	private Vector errors = new Vector();
	private int loadingState = -1;
	private String loadingMsg;

	private boolean memErrorThrown = false; //flag to tell whether a memory error has been thrown
	private int memErrorCounter = 0;

	//Difficulty Settings
	public static final int EASY = 0;
	public static final int MEDIUM = 1;
	public static final int HARD = 2;

	public PegasusMidlet(){
		app = this;
	}

	public static PegasusMidlet getApp() {
		return app;
	}


	public void startApp()
		throws MIDletStateChangeException
	{ //called by System when MIDlet is first loaded

		if( !started ){
			started = true;

			//show the first screen immediately - our loading canvas
			System.out.println( "Going to splash screen..." );
			splash = new LoadingCanvas();
			activateInitialSplash();
			initApp();
		}

		else{ //we've already started- just activate the main menu
			activateMenu();
		}

	}

	public void initApp(){

		createCanvas();

		//cache the sprites
		System.out.println( "Loading image class..." );
		SpriteAssets sprites = new SpriteAssets();

		//create our SoundManager
		if( soundManager == null )
			soundManager = new SoundManager();

		//load the saved settings, then save them (the defaults on a first run)
		loadSettings();
		createSettings();

		//setup our options
		setEffectsVolume( effectsVolume );

		findRecordStores();

		if( !userIdFound )
			setUserID();

		//START THE GAME SCREEN
		canvas.startThread();

		splash.anyKeyReady = true;

		if( canvas != null ){
			if( canvas.state == PegasusCanvas.statePaused ){
				canvas.resumeGame();
			}
		}
	}

	public void pauseApp(){

		if( canvas != null )
			canvas.pauseGame();
	}

	public void destroyApp( boolean unconditional ){

		//destroy objects for cleanup

		getApp().getSoundManager().releaseAll(); //stop and dealloc all of our sounds
	}

	public PegasusCanvas getGS(){

		return canvas;
	}


	public void activateMenu(){ //call this to switch to our main menu

		currentDisplayable = new MainMenu();
		activateDisplayable( currentDisplayable );

		if( splash != null )
			splash = null; //nullify our splash canvas after its first use
	}

	public void activateInitialSplash(){ //call this to switch to our initial loading splash

		currentDisplayable = splash;
		splash.startLoading(0);
		splash.anyKeyReady = false;
		activateDisplayable( currentDisplayable );
	}

	public void createNewGame(){

		if( canvas == null ) //lazy instantiation
			canvas = new PegasusCanvas();
		canvas.setState(PegasusCanvas.stateLoadLevel);
		canvas.level.setFromSave(false);
		activateGameScreen();
	}

	public void loadSavedGame(){

		if( canvas == null ) //lazy instantiation
			canvas = new PegasusCanvas();
		canvas.setState(PegasusCanvas.stateResumeLevel);
		activateGameScreen();
	}

	public void resetGame(){

		canvas.setState(PegasusCanvas.stateQuit);


		Thread th = new Thread(){

			public final void run(){

				//wait for the canvas to stop before destroying and rebuilding
				while( !canvas.finished )
					Thread.yield();

				//show a wait screen
				Form form = new Form ("");

				form.append("Please wait.");
				activateDisplayable( form );

				while (Display.getDisplay(app).getCurrent() != form)
					Thread.yield();

				try {

					destroyCanvas();

					form.append(app.testMemory());

					loadSavedGame();
					canvas.setState(PegasusCanvas.stateResumeLevel);
					canvas.startThread();
					app.activateGameScreen();

					while (Display.getDisplay(app).getCurrent() == form)
						Thread.yield();

				}  catch (Exception e) {
					PegasusMidlet.getApp().addError("Exception: "+e);
					app.activateMenu();
				}
			}
		};

		//start the thread
		th.start();

	}

	public static void createCanvas(){
		System.out.println( "Loading canvas class..." );
		canvas = new PegasusCanvas();
	}

	public static void destroyCanvas(){
		canvas = null;
	}

	public void setHasThrownMemError(boolean flag){
		memErrorThrown = flag;
	}

	public boolean HasThrownMemError(){
		return memErrorThrown;
	}

	public void activateGameScreen(){ //call this to switch to our GameScreen

		if( canvas == null || canvas.state == PegasusCanvas.stateReturnToMenu ) //set up a new game
			createNewGame();

		gameRunning = true; //set this flag
		canvas.resumeGame();
		currentDisplayable = canvas;
		activateDisplayable( currentDisplayable ); //just like activateMenu(), just a different call
	}

	public boolean hasAGameRunning(){ //has a game been started before?

		if( !gameRunning )
			return false;
		//or has the last game ended?
		else if( canvas.state == PegasusCanvas.stateReturnToMenu )
			return false;
		else
			return true;
	}

	public static boolean activateDisplayable( Displayable displayable ){ //activator helper method


		try{
			Display.getDisplay( app ).setCurrent( displayable );
		}catch( Exception e ){

			System.out.println( "App exception: "+ e );
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static void activateAlert( Alert alert, Displayable next ){ //another activator helper

		try{
			Display.getDisplay( app ).setCurrent( alert, next );
		}catch( Exception e ){

			System.out.println( "App exception: "+ e );
			e.printStackTrace();
		}
	}

	public boolean areSoundEffectsOn(){

		if( effectsVolume > 0 )
			return true;
		else
			return false;
	}

	public void setEffectsVolume( int value ){

		effectsVolume = value;

		if( value > 0 && soundManager == null ) //activate the soundmanager only if it isn't already
			soundManager = new SoundManager();
		if( soundManager != null ) //a SoundManager still being built turns the volume off when a sound fails to load
			soundManager.setVolume( value );
	}

	public int getEffectsVolume(){

		return effectsVolume;
	}

	public SoundManager getSoundManager(){
		return soundManager;
	}

	public int getDifficulty(){
		return difficulty;
	}

	public void setDifficulty( int diff ){
		difficulty = diff;
	}

	public int getFirstLevel(){
		return firstLevel;
	}

	public void setFirstLevel( int level ){
		firstLevel = level;
	}

	public int getLoadingState(){
		return loadingState;
	}

	public void setLoadingState( int state ){
		loadingState = state;
	}

	public String getLoadingMsg(){
		return loadingMsg;
	}

	public void setLoadingMsg( String msg ){
		loadingMsg = msg;
	}

	public void addError( String error ){
		errors.addElement( error );
	}

	public Vector getErrors(){
		return errors;
	}

	//record store actions - FILE INPUT/OUTPUT - loading and saving...
	//**************************************************************

	public boolean saveSettings(){

		RecordStore rs = null;

		try {
			try{ //delete first
				RecordStore.deleteRecordStore( "Settings" );
			}catch( RecordStoreNotFoundException e ){}; //don't worry if it isn't there

			//create a new one
			rs = RecordStore.openRecordStore( "Settings", true );


			//get a ByteArrayOutputStream so we can write all of our data.
			//none of our data is buffered - we're just calling write on each piece of data.
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DataOutputStream oStream = new DataOutputStream( bStream );

			//ORDER MATTERS - write in the same exact order in loadSettings()
			oStream.writeInt( effectsVolume );


			oStream.flush();

			byte[] data = bStream.toByteArray();

			try{ //we try to set the record first, cause if this is a first time run, the rs will be empty
				rs.setRecord( 1, data, 0, data.length );
			}catch( InvalidRecordIDException e ){ //if the rs is empty, add our record instead
				rs.addRecord( data, 0, data.length );
			}

			//close up all streams and output
			oStream.close();
			bStream.close();

			return true;

		}catch( IOException e ){
			System.out.println( "IOException: "+ e );
			return false;
		}catch( RecordStoreException e ){
			System.out.println( "RSException: "+ e );
			return false;
		}finally{ //necessary clause - you MUST close a record store.

			try{
				if( rs != null )
					rs.closeRecordStore(); //close it

			}catch( RecordStoreNotOpenException e ){

			}catch( RecordStoreException e ){
				//whatever's happening here, at this point there's nothing we can do about it
			}
		}
	}

	public boolean loadSettings(){

		System.out.println( "Loading settings record store..." );

		RecordStore rs = null;

		try{

			rs = RecordStore.openRecordStore( "Settings", false );

			//get our saved record out of the recordstore
			ByteArrayInputStream bStream =
				new ByteArrayInputStream( rs.getRecord( 1 ) );
			DataInputStream iStream = new DataInputStream( bStream );

			//comes out in the same order in which we put data in
			setEffectsVolume( iStream.readInt() );


			iStream.close();
			bStream.close();

			rs.closeRecordStore();

			return true;

		}catch( IOException e ){
			System.out.println( "IOException: "+ e );
			return false;
		}catch( RecordStoreException e ){
			System.out.println( "No record store." );
			return false;
		}finally{

			try{
				if( rs != null )
					rs.closeRecordStore();

			}catch( RecordStoreNotOpenException e ){

			}catch( RecordStoreException e ){

			}
		}
	}

	//saved game functions
	//**************************************************************


	public boolean saveLevel( PegasusDataType.SavedLevelData savedLevel ){

		RecordStore rs = null;

		try {
			try{ //delete first
				RecordStore.deleteRecordStore( "SavedLevel" );
				Runtime.getRuntime().gc();
			}catch( RecordStoreNotFoundException e ){}; //don't worry if it isn't there

			//create a new one
			rs = RecordStore.openRecordStore( "SavedLevel", true );


			//get a ByteArrayOutputStream so we can write all of our data.
			//none of our data is buffered - we're just calling write on each piece of data.
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DataOutputStream oStream = new DataOutputStream( bStream );

			//ORDER MATTERS - write in the same exact order in loadLevel()
			oStream.writeInt( savedLevel.levelNumber );
			oStream.writeInt( savedLevel.score );
			oStream.writeInt( savedLevel.health );
			oStream.writeBoolean( savedLevel.shieldActive );
			oStream.writeInt(savedLevel.shieldPoints);//shield points

			//the four digits are written as characters
			String digits="";
			for(int i=0;i< 4 ;i++){
				digits=digits+savedLevel.ownedWeapons[i];
			}
			oStream.writeChars(digits);

			oStream.writeInt( savedLevel.weaponIndex );
			oStream.writeInt( savedLevel.difficulty );
			oStream.writeInt( savedLevel.collected );

			oStream.flush();


			byte[] data = bStream.toByteArray();

			try{ //we try to set the record first, cause if this is a first time run, the rs will be empty
				rs.setRecord( 1, data, 0, data.length );
			}catch( InvalidRecordIDException e ){ //if the rs is empty, add our record instead
				rs.addRecord( data, 0, data.length );
			}

			//close up all streams and output
			oStream.close();
			bStream.close();

		} catch( IOException e ){
			System.out.println( "IOException: "+ e );
			addError( "Midlet.saveLevel:IOException: " + e );
			return false;
		}catch( RecordStoreException e ){
			System.out.println( "RSException: "+ e );
			addError( "Midlet.saveLevel:RSException: " + e );

			return false;
		}finally{

			try{
				if( rs != null )
					rs.closeRecordStore();

			}catch( RecordStoreNotOpenException e ){
				addError( "Midlet.saveLevel:RS not open: " + e );
			}catch( RecordStoreException e ){
				addError( "Midlet.saveLevel: final RSException: "
						+ e );
			}
		}

		return true;
	}

	public PegasusDataType.SavedLevelData loadLevel(){

		System.out.println( "Loading saved level record store..." );

		RecordStore rs = null;

		try{ //this stuff is EXACTLY the same as loadSettings, only the output is different

			rs = RecordStore.openRecordStore( "SavedLevel", false );

			ByteArrayInputStream bStream =
				new ByteArrayInputStream( rs.getRecord( 1 ) );
			DataInputStream iStream = new DataInputStream( bStream );

			//to get all our data back in our record, it MUST be in same order in which we put it in
			//otherwise, it will be all mixed up.
			PegasusDataType.SavedLevelData savedLevel = new PegasusDataType.SavedLevelData();

			savedLevel.levelNumber = iStream.readInt();
			savedLevel.score = iStream.readInt();
			savedLevel.health = iStream.readInt();
			savedLevel.shieldActive = iStream.readBoolean();
			savedLevel.shieldPoints = iStream.readInt();

			String digits="";
			for (int i=0;i<4;i++){
				digits=digits+String.valueOf(iStream.readChar());
			}

			//each character holds one digit
			int[] owned = new int[digits.length()];
			for (int i=0;i<owned.length;i++){
				owned[i]=Integer.parseInt(digits.substring(i,i+1));
			}

			savedLevel.weaponIndex = iStream.readInt();
			savedLevel.difficulty = iStream.readInt(); //the saved difficulty: restoreSave sets it again
			savedLevel.collected = iStream.readInt();

			savedLevel.ownedWeapons=owned;

			iStream.close();
			bStream.close();

			rs.closeRecordStore();

			return savedLevel;
		}catch( IOException e ){
			System.out.println( "IOException: "+ e );
			return null;
		}catch( RecordStoreException e ){
			System.out.println( "RSException: "+ e );
			System.out.println( "No saved level record store." );
			return null;
		}finally{

			try{
				if( rs != null )
					rs.closeRecordStore();

			}catch( RecordStoreNotOpenException e ){

			}catch( RecordStoreException e ){

			}
		}
	}

	public boolean hasSavedGame(){ //saves us from calling loadLevel() just to check for null

		findRecordStores(); //get latest availability info
		return savedGameExists;
	}

	public boolean hasUserID(){

		return userIdFound;
	}

	public long getUserID(){

		System.out.println( "Loading user id record store..." );

		RecordStore rs = null;

		try{ //this stuff is EXACTLY the same as loadSettings, only the output is different

			rs = RecordStore.openRecordStore( "user_id", false );

			ByteArrayInputStream bStream =
				new ByteArrayInputStream( rs.getRecord( 1 ) );
			DataInputStream iStream = new DataInputStream( bStream );

			userID = iStream.readLong();

			iStream.close();
			bStream.close();

			rs.closeRecordStore();

			return userID;

		}catch( IOException e ){
			System.out.println( "IOException: "+ e );
			return -1;
		}catch( RecordStoreException e ){
			System.out.println( "RSException: "+ e );
			System.out.println( "No saved level record store." );
			return -1;
		}finally{

			try{
				if( rs != null )
					rs.closeRecordStore();

			}catch( RecordStoreNotOpenException e ){

			}catch( RecordStoreException e ){

			}
		}
	}

	public void setUserID(){

		RecordStore rs = null;

		try{

			rs = RecordStore.openRecordStore( "user_id", true );

			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DataOutputStream oStream = new DataOutputStream( bStream );

			userID = System.currentTimeMillis();
			oStream.writeLong( userID );

			oStream.flush();

			byte[] data = bStream.toByteArray();

			try{ //we try to set the record first, cause if this is a first time run, the rs will be empty
				rs.setRecord( 1, data, 0, data.length );
			}catch( InvalidRecordIDException e ){ //if the rs is empty, add our record instead
				rs.addRecord( data, 0, data.length );
			}

			oStream.close();
			bStream.close();

		}catch( IOException e ){
			System.out.println( "IOException: "+ e );
			addError( "Midlet.setUserID:IOException: " + e );
		}catch( RecordStoreException e ){
			System.out.println( "RSException: "+ e );
			addError( "Midlet.setUserID:RSException: " + e );
		}finally{

			try{
				if( rs != null )
					rs.closeRecordStore();

			}catch( RecordStoreNotOpenException e ){
				addError( "Midlet.setUserID:RS not open: " + e );
			}catch( RecordStoreException e ){
				addError( "Midlet.setUserID: final RSException: "
						+ e );
			}
		}
	}

	public boolean hasUserName(){

		return userNameFound;
	}

	public String getUserName(){

		System.out.println( "Loading username record store..." );

		RecordStore rs = null;

		try{

			rs = RecordStore.openRecordStore( "user_name", false );

			ByteArrayInputStream bStream =
				new ByteArrayInputStream( rs.getRecord( 1 ) );
			DataInputStream iStream = new DataInputStream( bStream );

			userName = iStream.readUTF();

			iStream.close();
			bStream.close();

			rs.closeRecordStore();

			return userName;

		}catch( IOException e ){
			System.out.println( "IOException: "+ e );
			return "";
		}catch( RecordStoreException e ){
			System.out.println( "RSException: "+ e );
			System.out.println( "No saved level record store." );
			return "";
		}finally{

			try{
				if( rs != null )
					rs.closeRecordStore();

			}catch( RecordStoreNotOpenException e ){

			}catch( RecordStoreException e ){

			}
		}
	}

	public void setUserName( String name ){

		RecordStore rs = null;

		try{

			rs = RecordStore.openRecordStore( "user_name", true );

			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DataOutputStream oStream = new DataOutputStream( bStream );

			oStream.writeUTF( name );

			userNameFound = true;

			oStream.flush();

			byte[] data = bStream.toByteArray();

			try{ //we try to set the record first, cause if this is a first time run, the rs will be empty
				rs.setRecord( 1, data, 0, data.length );
			}catch( InvalidRecordIDException e ){ //if the rs is empty, add our record instead
				rs.addRecord( data, 0, data.length );
			}

			oStream.close();
			bStream.close();

		}catch( IOException e ){
			System.out.println( "IOException: "+ e );
			addError( "Midlet.setUserID:IOException: " + e );
		}catch( RecordStoreException e ){
			System.out.println( "RSException: "+ e );
			addError( "Midlet.setUserID:RSException: " + e );
		}finally{

			try{
				if( rs != null )
					rs.closeRecordStore();

			}catch( RecordStoreNotOpenException e ){
				addError( "Midlet.setUserID:RS not open: " + e );
			}catch( RecordStoreException e ){
				addError( "Midlet.setUserID: final RSException: "
						+ e );
			}
		}
	}

	public void findRecordStores(){

		//get a list of the name of EVERY recordstore in use by the midlet
		String[] recordNames = RecordStore.listRecordStores();

		if( recordNames == null ){
			savedGameExists = false;
			userIdFound = false;
			userNameFound = false;
			return;
		}

		//step through each one, look for what we want
		for( int i = 0; i < recordNames.length; i++ ){

			if( recordNames[ i ].equals( "SavedLevel" ) ){
				savedGameExists = true;
			}else if( recordNames[i].equals( "user_id" ) ){
				userIdFound = true;
			}else if( recordNames[i].equals( "user_name" ) ){
				userNameFound = true;
			}
		}
	}

	public void createSettings(){

		//only create our record store if we're sure we can actually save one
		if( !saveSettings() )
			System.out.println( "Could not save default settings." );

	}

	//MEMORY TEST
	//returns "largest block in KB/free memory in KB"
	public String testMemory(){
		Runtime rt = Runtime.getRuntime();
		long mb = 1024;

		Runtime.getRuntime().gc();

		long freeMemory = rt.freeMemory() / 1024;

		int currSize = 0;
		byte tmp[];                               /* Reference to our temporary array */

		try
		{
			//keep building on size until an OutOfMemoryError is hit
			for (int size = 724;size < 500000;size+=(mb*10))
			{
				currSize=size;

				tmp = new byte[size];                   /* Get mem + touch it */
				tmp[size - 1] = 1;
				Runtime.getRuntime().gc();
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			// free up the allocated memory
			Runtime.getRuntime().gc();
			currSize -= mb*10;
			int Maxsize = 312 + currSize / 4 * 4;

			System.out.println("largest block = " + Maxsize/1024);
		}

		//estimate of the largest block that could be allocated
		return ""+(312 + currSize / 4 * 4)/1024+"/"+freeMemory;
	}

	public int getMemErrorCounter(){

		return memErrorCounter;
	}

	public void setMemErrorCounter( int counter ){

		memErrorCounter = counter;
	}

	public static PegasusCanvas getCanvas(){

		return canvas;
	}

}
