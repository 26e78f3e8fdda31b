/*
 * Row model for service images, with lookups that find a service's background image by service id.
 * Both lookups build a select naming only background_image, filter on a service id quoted by
 * sqlLiteral, and use the first row getAll returns. One returns the image string and the other the
 * row object. backgroud_image_byte is not in getPojoFields, so it is not one of the named columns.
 * getHandler hands out one shared instance.
 */
package com.selsadex.model;

import java.util.List;

public class ServiceImage extends XtrSQLWrapper {

	private String  service_image_id;
		private String service_id;
		private String foreground_image;
		private String background_image;
		private String url;
		private String last_timestamp;
		private int isDeleted;
		
		private byte[] backgroud_image_byte;
		
		private static ServiceImage tableHandler;

		@Override
		public String[] getPojoFields()
		{
			String pojoFields[] = new String[] { "service_image_id",
					"service_id",
					"foreground_image",
					"background_image",
					"url",
					"last_timestamp",
					"isDeleted"
			};

			return pojoFields;
		}

		public String getService_image_id()
		{
			return service_image_id;
		}

		public void setService_image_id(String service_image_id)
		{
			this.service_image_id = service_image_id;
		}

		public String getService_id()
		{
			return service_id;
		}

		public void setService_id(String service_id)
		{
			this.service_id = service_id;
		}

		public String getForeground_image()
		{
			return foreground_image;
		}

		public void setForeground_image(String foreground_image)
		{
			this.foreground_image = foreground_image;
		}

		public String getBackground_image()
		{
			return background_image;
		}

		public void setBackground_image(String background_image)
		{
			this.background_image = background_image;
		}

		public String getUrl()
		{
			return url;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		public String getLast_timestamp()
		{
			return last_timestamp;
		}

		public void setLast_timestamp(String last_timestamp)
		{
			this.last_timestamp = last_timestamp;
		}

		public int getIsDeleted()
		{
			return isDeleted;
		}

		public void setIsDeleted(int isDeleted)
		{
			this.isDeleted = isDeleted;
		}

		public byte[] getBackgroud_image_byte()
		{
			return backgroud_image_byte;
		}

		public void setBackgroud_image_byte(byte[] backgroud_image_byte)
		{
			this.backgroud_image_byte = backgroud_image_byte;
		}


		@Override
		public String getPrimaryKey()
		{
			return "service_image_id";
		}

		@Override
		public String getPrimaryKeyValue()
		{
			// A never-set service_image_id yields the text "null".
			return String.valueOf(service_image_id);
		}

		/**
		 * Helper method to give the url of a service corresponding to a service Id.
		 */
		public String getImageUrlByServiceId(String serviceId){
			// Starts as the empty string, which is what the caller gets when no row matches.
			String url="";
			String query= "select background_image from ServiceImage where service_id = "+ sqlLiteral(serviceId);
			// Passes the full select to getAll with true, as the other lookups in these models do.
			List<XtrSQLWrapper> objList= getAll(query, true);
			if(objList.size()>0){
				ServiceImage imageView=(ServiceImage) objList.get(0);
				url = imageView.getBackground_image();
			}
			return url;
		}
		
		public ServiceImage getServiceImageByServiceId(String serviceId){
			// Stays null when no row matches.
			ServiceImage imageView= null;
			// The select names only background_image, so callers should rely on that field of the
			// returned row.
			String query= "select background_image from ServiceImage where service_id = "+ sqlLiteral(serviceId);
			
			List<XtrSQLWrapper> objList= getAll(query, true);
			if(objList.size()>0){
				imageView=(ServiceImage) objList.get(0);
			}
			return imageView;
		}
		
		@Override
		public XtrSQLWrapper getInstance()
		{
			return new ServiceImage();
		}

		/**
		 * Lazily creates the shared instance on the first call and returns it afterwards.
		 */
		public static ServiceImage getHandler()
		{
			if (tableHandler == null)
			{
				tableHandler = new ServiceImage();
			}
			return tableHandler;
		}

		/**
		 * Doubles embedded single quotes, so a'b becomes 'a''b'; null becomes the bare word null,
		 * and service_id = null matches no row in SQL.
		 */
		private static String sqlLiteral(String value)
		{
			return value == null ? "null" : "'" + value.replace("'", "''") + "'";
		}
}
