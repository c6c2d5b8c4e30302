/*
 * Carries a dropped file path and the drop point from the drop listener to the edit policy that
 * builds the command.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

	public class StrutsFileRequest extends Request {
		
		public static final String ID = "Struts File Request";
		
		private String filePath;
		private Point location;
		
		public StrutsFileRequest(){
			super(ID);
		}
		
		public void setData(String file){
			this.filePath = file;
		}

		public void setLocation(Point point){
			this.location = point;
		}
			
		/**
		 * location starts null, so setLocation must run before getX or getY.
		 */
		public int getX(){
			return location.x;
		}

		public int getY(){
			return location.y;
		}
		
		public String getFilePath(){
			return filePath;
		}
		
	}
