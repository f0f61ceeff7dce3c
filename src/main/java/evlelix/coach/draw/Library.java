/*
 * Registry of player and object models loaded from configuration atoms. Player models are indexed
 * by name and kept in load order. Models marked "default" fill per-role slots (coach, male and
 * female player and keeper), and the first model loaded is the fallback. Role switching goes
 * through player(int,String), which caches the classification of the last model asked about in
 * static fields shared by every Library instance. Object models are looked up by name with
 * ObjectModel.fault as the fallback.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.SVGModel;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Library{	// PUBLIC
    public static final int NEUTRAL=0;
    public static final int PLAYER=1;
    public static final int KEEPER=2;
    public static final int BOY=3;
    public static final int GIRL=4;
    
    /**
     * Keyed by each sprite's "name". A later sprite with the same name replaces the earlier one.
     */
    private HashMap<String,ObjectModel> objectz=new HashMap<String,ObjectModel>();
    private HashMap<String,evlelix.coach.draw.player.PlayerModel> playerz=new HashMap<String,evlelix.coach.draw.player.PlayerModel>();
    private ArrayList<evlelix.coach.draw.player.PlayerModel> players=new ArrayList<evlelix.coach.draw.player.PlayerModel>();
    /**
     * Placeholder built from empty atoms, used until the first player model is registered.
     */
    private evlelix.coach.draw.player.PlayerModel defaultModel=new evlelix.coach.draw.player.PlayerModel(new Atom(),new Atom());
    private String malePlayer;
    private String maleKeeper;
    private String femalePlayer;
    private String femaleKeeper;
    private String defaultCoach;
    private String defaultPlayer="";
    private SVGModel airbody;

    /**
     * Static, so the cache is shared across instances and survives between calls. It is refreshed
     * only when a different model name is asked for.
     */
    private static String lastModel="";
    private static int lastType=PLAYER;
    private static int lastGender=PLAYER;

    public void player(Atom x,Atom defs){
        final evlelix.coach.draw.player.PlayerModel b=new evlelix.coach.draw.player.PlayerModel(x,defs);
        boolean def=x.bool("default",false);
        // The first registered model is the fallback even when it is not marked default.
        if(playerz.size()==0){
            defaultModel=b;
            defaultPlayer=b.name();
        }
        // Gender BOY fills the coach slot, gender PLAYER the male slots, and any other gender the
        // female slots.
        if(def) {
            if (b.gender == BOY) defaultCoach = b.name();
            else if (b.gender == PLAYER) {
                if (!b.keeper) {
                    defaultModel=b;
                    defaultPlayer = malePlayer = b.name();
                }
                if (b.keeper) maleKeeper = b.name();
                else {
                    defaultModel=b;
                    defaultPlayer = malePlayer = b.name();
                }
            } else {
                if (b.keeper) femaleKeeper = b.name();
                else  femalePlayer = b.name();
            }
        }

        // A duplicate name replaces the map entry, but both models stay in the list that pair
        // scans.
        playerz.put(b.name(),b);
        players.add(b);
    }

    /**
     * Maps the given model to a model for the requested role. A known model is classed as NEUTRAL
     * when its gender is BOY, otherwise as KEEPER or PLAYER, and an unknown name counts as a male
     * player. When the class already matches, the model itself is returned. For example, a male
     * outfield model asked for KEEPER yields maleKeeper, or defaultPlayer when no male keeper was
     * marked default.
     */
    public String player(int type,String model){
        if(lastModel==null || !model.equals(lastModel)){
            lastModel=model;
            evlelix.coach.draw.player.PlayerModel x=playerz.get(model);
            if(x==null){
                lastType=PLAYER;
                lastGender=PLAYER;
            }
            else {
                lastGender=x.gender;
                lastType=(x.gender==BOY)?NEUTRAL:(x.keeper?KEEPER:PLAYER);
            }
        }
        if(type==lastType) return lastModel;
        String y=null;
        switch(type){
        case NEUTRAL:   y=defaultCoach;   break;
        case KEEPER:    y=(lastGender==PLAYER )?maleKeeper:femaleKeeper;     break;
        case BOY:       y=(lastType==PLAYER && lastGender==PLAYER)?lastModel:malePlayer;      break;  // SAME PLAYER
        case GIRL:      y=(lastType==PLAYER && lastGender==2)?lastModel:femalePlayer;      break;  // SAME PLAYER
        default:        y=(lastGender==PLAYER )?malePlayer:femalePlayer;     break;
        }
        if(y==null) y=defaultPlayer;
        return y;
    }

    /**
     * Null, empty or unknown names fall back to defaultModel.
     */
    public evlelix.coach.draw.player.PlayerModel player(String model){
        if(model!=null && model.length()>0){
            evlelix.coach.draw.player.PlayerModel x=playerz.get(model);
            if(x!=null) return x;
        }
        return defaultModel;
    }

    public evlelix.coach.draw.player.PlayerModel defaultModel() {
    	return defaultModel;
    }
    
    public int gender(String model){
        if(model!=null && model.length()>0){
            evlelix.coach.draw.player.PlayerModel x=playerz.get(model);
            if(x!=null) return x.gender;
        }
        return PLAYER;
    }
    
    /**
     * Finds the model of another gender whose name shares the longest common prefix with model's
     * name, requiring more than two shared characters. Otherwise it falls back to the first such
     * model in load order. A BOY model pairs with itself, and the result is null when model is
     * null or no other gender exists.
     */
    public evlelix.coach.draw.player.PlayerModel pair(evlelix.coach.draw.player.PlayerModel model){
        evlelix.coach.draw.player.PlayerModel b=null;
        if(model!=null){
            if(model.gender==BOY) return model;
            int pull=2;
            for(evlelix.coach.draw.player.PlayerModel x : players){
                if(b==null && x.gender!=model.gender) b=x;
                if(x.gender!=model.gender){
                	int i;
                    for(i=0;i<x.name().length() && i<model.name().length();++i)
                        if(x.name().charAt(i)!=model.name().charAt(i)) break;
                    if(i>pull){
                        pull=i;
                        b=x;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Returns the internal list itself, in load order.
     */
    public List<evlelix.coach.draw.player.PlayerModel> players(){return players;}

    public void objects(Atom x){
    	for(Atom y : x.items("sprite"))
            objectz.put(y.string("name"),new ObjectModel(y));
    }
    
    public ObjectModel object(String name){
    	ObjectModel b=objectz.get(name);
        // Unknown names get the shared fault model instead of null.
        return b==null?ObjectModel.fault:b;
    }
    
    /**
     * Null until airbody(Atom) has been called.
     */
    public SVGModel airbody(){return airbody;}
    public void airbody(Atom x){airbody=new SVGModel(x);}
}
