/*
 * Type, scene index, position, size, zoom, angle and center of a photo in its scene; the copy
 * constructor gives the copy its own center Vertex.
 */
package evlelix.coach.draw.doc;

import evlelix.core.geometry.Vertex;

public class  PhotoAspect {
	public int type;					// 0: attachement, 1: 2D Drawing, 2: 3D Drawing 
	public int scene;
	public double x;
	public double y;
	public double width;
	public double height;
	public double zoom;
	public double angle;
	public Vertex center;
	
	public PhotoAspect() {
		type = Photo.ATTCH;
		center = new Vertex(); 
		zoom = 1.0;
	}
	
	public PhotoAspect(PhotoAspect pp) {
		type = pp.type;
		scene = pp.scene;
		x = pp.x;
		y = pp.y;
		width = pp.width;
		height = pp.height;
		zoom = pp.zoom;
		angle = pp.angle;
		center = new Vertex(pp.center);
	}
}
