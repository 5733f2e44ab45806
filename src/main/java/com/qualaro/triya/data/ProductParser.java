/*
 * Fetches a product feed over HTTP and turns one product's JSON into a Product. requestJson builds
 * a GET URL from the store settings in AppSettings plus one key/value pair, reads the whole body
 * and parses it as a JSONObject, returning null on any failure. parseProduct expects a "product"
 * member and copies its fields, image gallery, attribute groups, quantity discounts and options
 * into the Product. extractNumber pulls the numeric text out of price strings. The static fields
 * are shared by all callers, and parseProduct replaces the products list on every call.
 */
package com.qualaro.triya.data;

import android.text.Html;
import android.util.Log;

import com.qualaro.data.AppSettings;
import com.qualaro.data.Discount;
import com.qualaro.data.OptionValue;
import com.qualaro.data.ProductImage;
import com.qualaro.data.ProductOption;
import com.qualaro.data.Product;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {
	static ArrayList<Product> products;
	static String baseUrl = "http://app-config.example/config/";
	/**
	 * Two %s slots: the search text, placed inside a regex match on the q field, then the sort
	 * order; the string ends with skip= so an offset is appended after formatting.
	 */
	public static String searchUrlFormat = "https://api.parse.com/1/classes/Product?where={\"q\":{\"$regex\":\".*%s.*\"}}&order=%s&limit=50&skip=";
	public static String productListUrl = "https://api.parse.com/1/classes/Product?where=%s&order=%s&limit=50&skip=";
	public static String categoryKey = "category";
	
/**
 * The value is appended after key= as given, so it must already be URL-safe. Returns null on a
 * malformed URL, an I/O or protocol error, a status other than 200 or 201, or a body that is not a
 * JSON object.
 */
public static JSONObject requestJson(String key, String requestPerams) {

		URL url;
		try {
			 url =  new URL(AppSettings.kartRocketStoreUrl + AppSettings.productFeedPath + AppSettings.kartRocketStoreKey + "&"+ key +"=" + requestPerams);
		     HttpURLConnection con = (HttpURLConnection) url.openConnection();
			 con.setRequestMethod("GET");
			 con.setConnectTimeout(30000);
			 // The connect timeout is 30 s, and the read timeout of 2,000,000 ms is about 33
			 // minutes.
			 con.setReadTimeout(2000000);
			 con.connect();
		 
		 
	 	 int responseCode = con.getResponseCode();
		 System.out.println("GET Response Code : " + responseCode);
		 if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) { // connection ok
			 
			 	BufferedReader in = new BufferedReader(
				       new InputStreamReader(con.getInputStream()));
			 
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
				{
					response.append(inputLine);
				}
				
				in.close();
				
				try { 
					return new JSONObject(response.toString());
				} catch (JSONException e) { 
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}
			 
		 }else {
			 System.out.println("GET request not worked");
		 }
		 
		 } catch (MalformedURLException e) {
			 e.printStackTrace();
		 } catch (ProtocolException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		}
		
		 return null;
		
	}
	 
	/**
	 * A missing or mistyped field raises a JSONException that the outer catch logs, so the Product
	 * comes back filled only up to that field rather than as null.
	 */
	public static Product parseProduct(JSONObject json) {
		JSONObject productJson;
		products = new ArrayList<Product>();
		Product product =new Product();
		try {
			productJson = (JSONObject)json.get("product");
			product.setProductId(productJson.getString("id"));
			
			product.setName(String.valueOf(Html.fromHtml(productJson.getString("name"))));
			product.setDescription(productJson.getString("description"));
			product.setVendor(productJson.getString("model"));
			product.setSortKey(productJson.getString("sku"));
			// Price text goes through extractNumber, so "Rs.1,299.50" becomes 1299.5. Text with no
			// digits yields "", and Float.valueOf then throws a NumberFormatException that the
			// JSON catch does not handle.
			product.setPrice(Float.valueOf(extractNumber(productJson.getString("price"))));
			// When special is false, the regular price is the price. A non-boolean special such as
			// a price string makes getBoolean throw, and the catch then reads the regular price
			// from it. When special is true, the regular price stays unset.
			try{
				if(productJson.getBoolean("special") == false){
					product.setRegularPrice(Float.valueOf(extractNumber(productJson.getString("price"))));
				}
			}catch(Exception e){
				product.setRegularPrice(Float.valueOf(extractNumber(productJson.getString("special"))));
			}
			
			product.setImageUrl(productJson.getString("image"));
			JSONArray imgs = productJson.getJSONArray("images");
			ArrayList<String> imgsString = new ArrayList<String>();
			
		
			
			for(int i=0;i<imgs.length();i++){
				String imgUrl = imgs.get(i).toString();
				// A URL on this host is decoded and read over http; one on any other host is kept as
				// given.
				Integer startIndex = imgUrl.indexOf("kartrocket-mtp.s3.amazonaws.com");
				try {
					imgsString.add(startIndex < 0 ? imgUrl : "http://" + URLDecoder.decode(imgUrl.substring(startIndex),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					imgsString.add(imgUrl);
				}
			}
			
			product.setGalleryUrls(imgsString);
			product.setVendor(productJson.getString("manufacturer"));
			
			product.setDescription(productJson.getString("description"));
			product.setModel(productJson.getString("points"));
			product.setCategory(productJson.getString("reward"));
		
			if(product.getVendor().equals("null")){
				product.setVendor("-");
			}
			// Quantity arrives as a string, and a non-integer value throws NumberFormatException
			// out of this method. A count of zero or below marks the product out of stock.
			int quantity = Integer.parseInt(productJson.getString("quantity"));
			if(quantity >0 ){
				product.setInStock(true);
			}else{
				product.setInStock(false);
			}
			product.setMaxQuantity(quantity);
			ArrayList<ProductImage> productImages = new ArrayList<ProductImage>();
			JSONArray productImageArr = productJson.getJSONArray("attribute_groups");
			
			// The attributes of all groups go into one flat list in group order, each as a
			// name/text pair.
			for(int i=0;i<productImageArr.length();i++){
				JSONArray attributeGroups = productImageArr.getJSONObject(i).getJSONArray("attribute");
				for(int j=0;j<attributeGroups.length();j++){
					ProductImage prod = new ProductImage();
					 JSONObject imgElement = (JSONObject)attributeGroups.get(j);
					 prod.setName(imgElement.getString("name"));
					 if(imgElement.getString("text") != null){
						 prod.setValue(imgElement.getString("text"));
					  }else{
						  prod.setValue("");
					  }
					  
					  productImages.add(prod); 
					  product.setImages(productImages);
				}
				
			}
			
			ArrayList<Discount> discount = new ArrayList<Discount>();
			
			JSONArray discountArray= productJson.getJSONArray("discounts");
			for(int i=0;i<discountArray.length();i++){
				 JSONObject discountElement = (JSONObject)discountArray.get(i);
				 Discount disc = new Discount();
				 disc.setQuantity(Integer.parseInt(discountElement.getString("quantity")));
				 disc.setAmount(Float.valueOf(extractNumber(discountElement.getString("price"))));
				 discount.add(disc);
			}
			product.setVariants(discount);
			
			
			
			ArrayList<ProductOption> productOpt = new ArrayList<ProductOption>();
			JSONArray optionsArray = productJson.getJSONArray("options");
		
			for(int i=0;i<optionsArray.length();i++){
				JSONObject optionsObj = optionsArray.getJSONObject(i);
				ProductOption productOption = new ProductOption();
			
				 productOption.setLabel(optionsObj.getString("name"));
				 productOption.setTitle(optionsObj.getString("option_id"));
				 productOption.setCode(optionsObj.getString("product_option_id"));
				 String required = optionsObj.getString("required");
				 String type = optionsObj.getString("type");
				 // Any type other than these six leaves the input type unset.
				 if(type.equals("textarea") ||type.equals("text")){
					 productOption.setInputType(ProductOption.InputType.TEXT_INPUT);
				 }else if(type.equals("select") ||type.equals("radio")){
					 productOption.setInputType(ProductOption.InputType.DROP_DOWN);
				 }else if (type.equals("datetime")){
					 productOption.setInputType(ProductOption.InputType.DATE_TIME_PICKER);
				 }else if(type.equals("checkbox")){
					 productOption.setInputType(ProductOption.InputType.CHECK_BOX);
					} 
				
				 productOption.setVisible(!required.equals("0"));
				 
				 
				 ArrayList<OptionValue> optionValuesList = new ArrayList<OptionValue>();
				 
				 // Only radio, select and checkbox options read option_value; the other types keep
				 // no value list.
				 if(type.equals("radio") || type.equals("select") ||type.equals("checkbox")){
					 JSONArray optionValue = optionsObj.getJSONArray("option_value");
					 for(int j=0;j<optionValue.length();j++){
						 JSONObject optionValueList = optionValue.getJSONObject(j);
						 OptionValue option = new OptionValue();
						 option.setLabel(String.valueOf(Html.fromHtml(optionValueList.getString("name"))));
						 option.setImageUrl("");
						 option.setValue(optionValueList.getString("option_value_id"));
						 option.setUnit(optionValueList.getString("product_option_value_id"));
						 option.setGroup(optionValueList.getString("price_prefix"));
						 option.setDescription(optionValueList.getString("quantity"));
						 // A price of false means no surcharge and sets 0. A string price such as
						 // "+Rs.50.00" makes getBoolean throw; the catch then marks the option
						 // multiple, strips "Rs." and keeps the digits, giving 50.0 with the sign
						 // dropped.
						 try{
							 if(optionValueList.getBoolean("price") == false){
						 			option.setPrice(0f);
							 }
						 }catch(Exception e){
							 productOption.setMultiple(true);
							 option.setPrice(Float.valueOf(extractNumber(optionValueList.getString("price").replace("Rs.",""))));
						 }
						 
						 optionValuesList.add(option);
						 
					 }
					 productOption.setOptions(optionValuesList);
				 }
				 
				 productOpt.add(productOption);
				 
			}
			product.setOptions(productOpt);
		
			if(productJson.has("href")){
				 product.setLink(productJson.getString("href"));
			 }
		} catch (JSONException e) {
			 e.printStackTrace();
		}
		
		
		return product;
			
	}
	
	/**
	 * Concatenates every decimal or integer run in str in order, so currency text and separators
	 * vanish: "1,299.50" yields "1" and "299.50", joined as "1299.50".
	 */
	private static String extractNumber(final String str) {                
        StringBuffer sb = new StringBuffer();
		// The decimal alternative comes first, so "12.50" matches whole instead of as "12" and
		// "50", which would join to "1250".
		Pattern n = Pattern.compile("(\\d+\\.\\d+)|(\\d+)");
		Matcher m = n.matcher(str);
		while(m.find()) {
			sb.append(m.group());
		}

		return sb.toString();
    }

}
