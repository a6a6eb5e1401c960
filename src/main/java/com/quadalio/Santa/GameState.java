package com.quadalio.Santa;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import ut.Store;

/**
 * This singleton class keeps track and maintains the state of game.
 * It persists its records between game sessions through the record
 * streams of the asset store.
 * 
 * <p>
 * This class gives access to the preferences that the player
 * can adjust in the options menu, it also stores the best scores
 * together with the level where each of them was reached.
 * </p>
 */
public final class GameState {
	
    public static GameState instance;
	
	/**
	 * Lazily creates the shared instance as a fresh install: default settings and ten empty
	 * slots, which a saved record then overrides. Code that reads the public field directly sees
	 * null until this has run once.
	 */
	public static final GameState getInstance() {
		if (instance == null) {
			instance = new GameState();
			instance.resetSettings();
			instance.initEntries();
		}
		return instance;
	}
	
	/**
	 * Ten best-score slots. A null name marks an empty slot. The elements stay null until
	 * initEntries runs.
	 */
	public LabelInfo[] scores = new LabelInfo[10];

	/**
	 * Swaps contents rather than array references, so each LabelInfo object keeps its slot.
	 */
	private void swapScores(LabelInfo s1, LabelInfo s2) {
    	String tempName = s1.name;
    	int score = s1.score;
    	int level = s1.level;
    	
    	s1.name = s2.name;
    	s1.score = s2.score;
    	s1.level = s2.level;
    	
    	s2.name = tempName;
    	s2.score = score;
    	s2.level = level;
    }
    

    /**
     * Returns the slot the new entry ends up in after sorting. An empty slot is filled first,
     * without comparing scores.
     */
    public final int addScore(String name, final int _score, final int _level) {
    	
    	//special handling for empty scores
    	int index=0;
    	int minScoreIndex = 0;
    	// The search for the lowest score starts at _score, so only a strictly lower score moves
    	// minScoreIndex off slot 0.
    	int firstScore = _score;
    	while (index < 10) {
    		
    		if (scores[index].name != null) {
    			if (scores[index].score < firstScore) {
    				firstScore = scores[index].score;
    				minScoreIndex = index;
    			}
    			index++;    			
    		} else {

    			scores[index].name = name;
    			scores[index].score = _score;
    			scores[index].level = _level;
    			sortScores();
    			return findScore(name, _score, _level);
    		}    		
    	}    	
		
		scores[minScoreIndex].name = name;
		scores[minScoreIndex].score = _score;
		scores[minScoreIndex].level = _level;
		sortScores();
		return findScore(name, _score, _level);
    }
    
    public final void setScoreName(int scorePos, String name) {
    	scores[scorePos].name = name;
    }
    
    /**
     * Ties do not qualify: an entry needs an empty slot or a strictly lower score.
     */
    public final boolean qualifiesFor(int _score) {
    	for (int i = 0; i < 10; i++) {
    		if (scores[i].name == null) return true;
        	if (scores[i].score < _score ) return true;    		
    	}    	
    	return false;
    }
    
    /**
     * The name match ignores case. With duplicate entries, the first and highest-ranked one is
     * returned; -1 if none matches.
     */
    protected final int findScore(String name, int _score, int _level) {
    	for (int i = 0; i < 10; i++) {
    		LabelInfo li = scores[i];
    		if (li.name.equalsIgnoreCase(name) && (li.score == _score ) && (li.level == _level)) 
    			return i;    		
    	}
    	return -1;
    }    
    
    
    /**
     * true <=> if this is the first resource record being created for the app
     */
    public boolean fresh;
    
    /**
     *  choice made by the user; also selects which of the _e, _f and _j images are loaded
     */
    public byte language;


    public int musicVolume;    
    public int sfxVolume;    
    
    public final void resetSettings() {  
    	fresh = true;
        language = 0;
        
        // Volumes are percentages; OptionsScreen maps them to slider fractions from 0 to 1.
        musicVolume = 50;
        sfxVolume = 50;
    }
        
    protected final void initEntries() {
    	for (int i = 0; i < 10; i++) {
    		scores[i] = new LabelInfo();
    		scores[i].name = null;
    		scores[i].score = 0;
    		scores[i].level = 0;
    	}
    }
    
    public final void clearEntries() {
    	for (int i = 0; i < 10; i++) {
    		scores[i].name = null;
    		scores[i].score = 0;
    		scores[i].level = 0;
    	}
    }

    /**
     * Orders filled slots by descending score and moves empty slots to the end. swapScores changes
     * contents, so s1 always reflects the current scores[i].
     */
    protected final void sortScores() {
    	
    	for (int i = 0; i < 9; i++) {
        	LabelInfo s1 = scores[i];
        	for (int j = i+1; j < 10; j++) {
        		LabelInfo s2 = scores[j];
        		if (s1.name == null) swapScores(s1, s2);
        		else if (s2.name != null) {
        			if (s1.score < s2.score) swapScores(s1, s2);        			
        		}
        	}    		
    	}
    	
    }

    public final void save() {
		DataOutputStream out = null;
		try {

		    //open up record store for storing game state data
		    int record = 0; //record ID in the store
		    // Everything goes into record 0, the record load reads. fresh is cleared and written
		    // negated, so a saved record always reads back as not fresh.
		    out = Store.openOutput(record);
                    
		    //if we need this to happen only the first time
		    //time game is executed call this...
		    fresh = false;                        
		    
                    //save our game state data in the store
                    out.writeBoolean(!fresh);
                    out.writeByte(language);
                    out.writeInt(musicVolume);
                    out.writeInt(sfxVolume);                                                
                    LabelInfo s = null;               
                    int len = 0;
                    for (int i = 0; i < 10; i++) {
                    	s = scores[i];
                    	if (s.name != null) len++;
                    }                    
                    // The count comes first so load knows how many entries follow. Only filled
                    // slots are written, each as name, score and level.
                    out.writeInt(len);                    
                    for (int i = 0; i < 10; i++) {
                    	s = scores[i];
                    	if (s.name != null) { 
                    		writeScore(out, i);
                    	}
                    }     
		    
		} catch (Exception e) {
			System.out.println("Save Record Exception->" + e.toString());
		} finally {
		    // If opening failed, out is null and the exception from close is absorbed here too.
		    try {
		    	out.close();
		    } catch (Exception ce) {}
		}
    }
    
    private void writeScore(DataOutputStream out, int i) throws IOException {
    	out.writeUTF(scores[i].name);
    	out.writeInt(scores[i].score);
        out.writeInt(scores[i].level);
    }
	
    public final void load() {
    	
    	DataInputStream in = null;
		try {

		    in = Store.openInput(0);
		    //read in the settings and game state data
		    fresh = !in.readBoolean();
                    language = in.readByte();
                    
                    musicVolume = in.readInt();
                    sfxVolume = in.readInt();
                    
                    // initEntries runs only after the header reads succeed, so a missing record
                    // leaves the slots as they were. Entries go into consecutive slots from 0, and
                    // a count above 10 fails on the array bound.
                    int len = in.readInt();
                    initEntries();
                    for (int i = 0; i < len; i++) {
                    	readScore(in, i);
                    }
		    
		} catch (Exception e) {
			System.out.println("Load Record Exception->" + e.toString());
		} finally {
		    try {
		    	in.close();
		    } catch (Exception e) {
		    	System.out.println("in.close()" + e.toString());
		    }
		}    	
    }

    private void readScore(DataInputStream in, int i) throws IOException {
    	scores[i].name = in.readUTF();
       	scores[i].score = in.readInt();
        scores[i].level = in.readInt();
    }
}
