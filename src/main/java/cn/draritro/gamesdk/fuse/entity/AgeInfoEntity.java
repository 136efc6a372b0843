/*
 * Holds an age and a flag and renders them as JSON text such as {"age":18,"flag":false}.
 */
package cn.draritro.gamesdk.fuse.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名结果（年龄），经realName回调交给游戏
 */
public class AgeInfoEntity {
    public int age;
    /** the second argument as the callers pass it (both pass false) */
    public boolean flag;

    public static AgeInfoEntity create(int age, boolean flag) {
        AgeInfoEntity entity = new AgeInfoEntity();
        entity.age = age;
        entity.flag = flag;
        return entity;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("age", age).put("flag", flag).toString();
        } catch (JSONException e) {
            // Fallback text keeps only the age if building the JSON throws.
            return "{\"age\":" + age + "}";
        }
    }
}
