package com.valririx.wpir.helpers;

public class GameInfo
{
    public String name, description;
    public int image;
    public Class c;

    public GameInfo(String name, String description, int image, Class<?> c)
    {
        this.name = name;
        this.description = description;
        this.image = image;
        this.c = c;
    }
}
