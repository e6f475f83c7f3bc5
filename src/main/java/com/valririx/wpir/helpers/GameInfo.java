/*
 * Holds a game's name, description, image resource id and the Activity class to start, all filled
 * by the constructor.
 */
package com.valririx.wpir.helpers;

public class GameInfo
{
    public String name, description;
    public int image;
    public Class activityClass;

    public GameInfo(String name, String description, int image, Class<?> activityClass)
    {
        this.name = name;
        this.description = description;
        this.image = image;
        this.activityClass = activityClass;
    }
}
