/*
 * Holds process-wide game-side state in a lazily created singleton: the parsed client init
 * parameters and the caller that forwards messages into the game engine. init parses the same JSON
 * string twice, once into InitParamBean through Gson and once as a JSONObject to read
 * engine-specific fields, then picks a caller implementation by engineType. ESTPluginManager.init
 * reads the previous initParam before calling init here, so the old value is still available for
 * its user-change check.
 */
package com.tencent.estv.livesdk.gameproc;

import com.tencent.estv.livesdk.gameproc.gamecaller.AndroidCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosCreatorGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.IGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UE4GameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UnityGameCaller;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.utils.GsonUtils;

import org.json.JSONObject;

/*
    游戏过程数据与逻辑
 */

public class ESTGameData {

    private ESTGameData(){

    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, only on the
     * first getInstance call, and class initialization runs once even under concurrent calls.
     */
    private static class Holder{
        private static final ESTGameData INSTANCE = new ESTGameData();
    }

    public static ESTGameData getInstance(){
        return Holder.INSTANCE;
    }

    public InitParamBean initParam;    //客户端参数

    public IGameCaller gameCaller;

    /**
     * Engine mapping: 1 builds a Unity caller from "gameCallObjName" and "gameCallObjMethod"; 2, 4
     * and 5 pass "clientType" (optInt gives 0 when absent); 3 needs no fields. Any other
     * engineType leaves gameCaller as it was. If Gson parsing throws, initParam keeps its old
     * value; if only the JSONObject step throws, initParam is already replaced but gameCaller is
     * not.
     */
    public void init(String initParam,int engineType){
        try{
            this.initParam = GsonUtils.fromJson(initParam,InitParamBean.class);
            JSONObject initJson = new JSONObject(initParam);
            if(engineType == 1){
                String gameCallObjName = initJson.optString("gameCallObjName");
                String gameCallObjMethod = initJson.optString("gameCallObjMethod");
                gameCaller = new UnityGameCaller(gameCallObjName,gameCallObjMethod);
            }else if(engineType == 2){
                int clientType = initJson.optInt("clientType");
                gameCaller = new UE4GameCaller(clientType);
            }else if(engineType == 4){
                int clientType = initJson.optInt("clientType");
                gameCaller = new CocosGameCaller(clientType);
            } else if(engineType == 3){
                gameCaller = new AndroidCaller();
            }else if(engineType == 5){
                int clientType = initJson.optInt("clientType");
                gameCaller = new CocosCreatorGameCaller(clientType);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
