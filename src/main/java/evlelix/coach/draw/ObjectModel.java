/*
 * Wraps a SingleSprite and an elevation, both read from a configuration Atom. draw() colors and
 * paints the held sprite, and sprite() hands out new SingleSprite instances built from it. The
 * shared fault instance has no sprite, so it draws nothing, hands out sprites built from an empty
 * Atom and reports elevation 0.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class ObjectModel {

    public static final ObjectModel fault = new ObjectModel();
    
    private SingleSprite sprite;
    private double elevation;
    
    

    private ObjectModel(){
    }
    
    
    
    public ObjectModel(Atom config){
        elevation = config.decimal("elevation");
        sprite = new SingleSprite(config);
    }
    
    
    
    public void draw(Canvas canvas, int color, double left, double top, double size){
        draw(canvas, color, left, top, size, 0x0FFFFFFF);
    }
    
    
    public void draw(Canvas canvas, int color, double left, double top, double size, int pose){
        if (sprite != null){
            // The color is set on the held sprite itself and stays in place for later calls.
            sprite.color = color;
            sprite.draw(canvas, left, top, size, size, pose);
        }
    }
    
    
    
    public SingleSprite sprite(){
        return (sprite == null) ? new SingleSprite(new Atom()) : new SingleSprite(sprite);
    }
    
    
    public SingleSprite sprite(int color){
        return (sprite == null) ? new SingleSprite(new Atom()) : new SingleSprite(sprite, color);
    }

    
    
    public double elevation(){
        return elevation;
    }
}
