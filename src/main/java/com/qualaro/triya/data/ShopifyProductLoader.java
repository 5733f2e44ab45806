/*
 * Loads products through the commerce SDK's BuyClient and converts them into the app's Product
 * model. Each fetch method builds a client from the AppSettings credentials, keeps it in the
 * shared static field, and issues an asynchronous request. The Retrofit callback maps the result
 * and reports it through the ResultCallback's onSuccess or onError. fetchProduct maps one product
 * in detail: its options, each variant's option values, per-variant titles, ids and prices, and
 * its gallery. fetchProducts maps a page of products to summary fields and first-variant prices,
 * and hasOptionValue keeps option values unique by label.
 */
package com.qualaro.triya.data;

import android.util.Log;

import com.shopify.buy.dataprovider.BuyClient;
import com.shopify.buy.dataprovider.BuyClientFactory;
import com.shopify.buy.model.Collection;
import com.shopify.buy.model.Option;
import com.shopify.buy.model.ProductVariant;
import com.qualaro.data.AppSettings;
import com.qualaro.data.OptionValue;
import com.qualaro.data.ProductOption;
import com.qualaro.data.Product;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopifyProductLoader  {

	private static BuyClient buyClient;



	/**
	 * Returns at once with an empty Product that the callback fills later, so callers should use
	 * the handler's result. Each call builds a new client and stores it in the shared static
	 * field.
	 */
	public static Product fetchProduct(String productId, final ResultCallback<Product> productUpdateHandler) {
		  buyClient = BuyClientFactory.getBuyClient(AppSettings.shopifyDomain,AppSettings.shopifyApiKey,AppSettings.shopifyChannelId,AppSettings.appName);
     
         final Product product = new Product();
         buyClient.getProduct(productId, new Callback(){

              @Override
              public void success(Object o, Response response) {
                   handleProduct((com.shopify.buy.model.Product)o, response);
              }

              // A null product goes to onError with the response text. Otherwise every field is
              // filled before onSuccess receives the same Product object that fetchProduct already
              // returned.
              public void handleProduct(com.shopify.buy.model.Product vProduct, Response response) {
                   if(vProduct != null){
                        // This value is provisional; the availability flag set near the end
                        // replaces it.
                        product.setInStock(true);
                        product.setProductId(vProduct.getProductId());
                        product.setDescription(vProduct.getBodyHtml());
                        //image src for the product
                        if (vProduct.getImages().size() > 0) {
                        	product.setImageUrl(vProduct.getImages().get(0).getSrc());
                        }
                        product.setVendor(vProduct.getVendor());
                        product.setName(vProduct.getTitle());
                        List<ProductVariant> vProductVariantList = vProduct.getVariants();
                        // The regular price is the first variant's price, and the price is its
                        // compare-at price. When the compare-at price is null or not a number,
                        // parseFloat throws and the price falls back to the variant price, so the
                        // two match.
                        product.setRegularPrice(Float.parseFloat(vProductVariantList.get(0).getPrice()));
                        try{
                        	product.setPrice(Float.parseFloat(vProductVariantList.get(0).getCompareAtPrice()));
                        }catch(Exception e){
                        	product.setPrice(Float.parseFloat(vProductVariantList.get(0).getPrice()));
                        }
                      ArrayList<ProductOption> options = new ArrayList<ProductOption>();
                      // Each source option becomes a visible ProductOption whose label is the
                      // option's name; its values are attached per variant below.
                      for(Option productOption : vProduct.getOptions()) {
                    		ProductOption option = new ProductOption();
                    		option.setLabel(productOption.getName());
                    		options.add(option);
                    		option.setVisible(true);
                    	}
                      
                       product.setOptions(options);

                       
                      	List<OptionValue> pOptionValus = new ArrayList<OptionValue >(); 
                          List<String> pvTitles = new ArrayList<String>();
                          List<String> pvIds = new ArrayList<String>();
                          List<Float> pvPrices = new ArrayList<Float>();
                          List<Float> pvCompareAtPrices = new ArrayList<Float>();
                        
                          // The four lists run in step, so index i of titles, ids, prices and
                          // compare-at prices all describe the i-th variant.
                          for(ProductVariant variant : vProduct.getVariants()) {
                        	  	
                        	  	String pvTitle = variant.getTitle();
                        	 	String pvId = variant.getId().toString();
                               Float pvPrice = Float.valueOf(variant.getPrice());
                               Float pvCompareAtPrice;
                               try {
                            	   pvCompareAtPrice = Float.valueOf(variant.getCompareAtPrice());
                               } catch (Exception e) {
                            	   // no compare-at price: fall back to the regular price
                            	   pvCompareAtPrice = pvPrice;
                               }
                               // Each value goes into the flat list for every variant, but into a
                               // matching option only once per label. Example: variants S/Red and
                               // S/Blue give Size the single value S and Color the values Red and
                               // Blue, while the flat list holds four entries.
                               for(com.shopify.buy.model.OptionValue optionValue : variant.getOptionValues()) {
                     	  			OptionValue opVal = new OptionValue();
                            			opVal.setLabel(optionValue.getValue());
                            			opVal.setSelected(true);
                            			opVal.setValue(optionValue.getOptionId());
                            			
                            			    // attach the value to the first matching option that does not hold it yet
                            			    for(ProductOption prdctOpt : product.getOptions()){
                            			    	if(prdctOpt.getLabel().equals(optionValue.getName())){
                            			    		if(!hasOptionValue(prdctOpt, optionValue.getValue())) {
                            			    			prdctOpt.addOption(opVal);
                            			    			break;
                            			    			}
                            			    	}
                            			    }
                            			    pOptionValus.add(opVal);
                            			
                            			
                               		}
                               pvTitles.add(pvTitle);
                               pvIds.add(pvId);
                              pvPrices.add(pvPrice);
                               pvCompareAtPrices.add(pvCompareAtPrice);
                          }
                          // Titles are stored through setCategoryNames and ids through setSizes,
                          // and the compare-at prices become the sale prices.
                          product.setCategoryNames(pvTitles);
                          product.setSizes(pvIds);
                          product.setOptionValues(pOptionValus);
                        product.setPrices(pvPrices);
                        
                        product.setSalePrices(pvCompareAtPrices);
                  	  List<com.shopify.buy.model.Image> images = vProduct.getImages();
                        ArrayList<String> imageUrls = new ArrayList<String>();
                  	  for(int i=0;i<images.size();i++){
                  		  imageUrls.add(images.get(i).getSrc());
                  	  }
                  	product.setGalleryUrls(imageUrls);
                  	// Quantity starts at zero, and stock comes from the product's availability.
                  	product.setQuantity(0);
                  	product.setInStock(vProduct.isAvailable());
                   productUpdateHandler.onSuccess(product);
                   }else{
                	      productUpdateHandler.onError(response.toString());
                   }
              }

			@Override
			public void failure(RetrofitError error) {
				Log.e("Parse Error", String.valueOf(error.getMessage()));
				productUpdateHandler.onError(error.getMessage());
			}

              
         });
         return product;
		
	}


	 /**
	  * Requests one page of products that match query, sorted best selling, and maps each to its
	  * summary fields, first image, gallery and first-variant prices.
	  */
	 public static void fetchProducts(String query, Integer page, final ResultCallback<List<Product>> productUpdateHandler) {
			final List<Product> productList = new ArrayList<Product>();
         
      buyClient = BuyClientFactory.getBuyClient(AppSettings.shopifyDomain,AppSettings.shopifyApiKey,AppSettings.shopifyChannelId,AppSettings.appName);
         
        try {
			buyClient.getProducts(page, query, Collection.SortOrder.BEST_SELLING, new Callback() {

                 @Override
                 public void success(Object o, Response response) {
                      handleProducts((List<com.shopify.buy.model.Product>)o, response);
                 }

                 public void handleProducts(List<com.shopify.buy.model.Product> vProductResultsList, Response response) {
                      // An empty page takes the else branch, which also reports success with the
                      // empty list.
                      if(vProductResultsList.size()>0) {
				
					for (com.shopify.buy.model.Product vProduct : vProductResultsList) {
						Product product = new Product();
						product.setInStock(true);

						product.setName(vProduct.getTitle());
						if (vProduct.getImages().size() > 0) {
							product.setImageUrl(vProduct.getImages().get(0).getSrc());
						}
						product.setVendor(vProduct.getVendor());
						product.setInStock(vProduct.isAvailable());
						product.setDescription(vProduct.getBodyHtml());
						product.setProductId(vProduct.getProductId());
						List<ProductVariant> vProductVariantList = vProduct
								.getVariants();
						// Having any variant at all sets hasOptions.
						if (vProductVariantList.size() > 0) {
							product.setHasOptions(true);
						}
                        // The sale price copies the regular price. The price is the compare-at
                        // price only when it parses and is above zero; a zero, null or unparsable
                        // value falls back to the variant price. For example, compare-at "0.00"
                        // with price "19.99" gives 19.99.
                        product.setRegularPrice(Float.parseFloat(vProductVariantList.get(0).getPrice()));
                        product.setSalePrice(product.getRegularPrice());
                        try{if(Float.parseFloat(vProductVariantList.get(0).getCompareAtPrice())>0){
                        	product.setPrice(Float.parseFloat(vProductVariantList.get(0).getCompareAtPrice()));
                        }else{
                        	product.setPrice(Float.parseFloat(vProductVariantList.get(0).getPrice()));
                        }
                        }catch(Exception e){
                        	product.setPrice(Float.parseFloat(vProductVariantList.get(0).getPrice()));
                        }
                        List<com.shopify.buy.model.Image> images = vProduct.getImages();
                        ArrayList<String> imageUrls = new ArrayList<String>();
                  	  for(int i=0;i<images.size();i++){
                  		  imageUrls.add(images.get(i).getSrc());
                  	  }
                  	product.setGalleryUrls(imageUrls);
						productList.add(product);
					
                    }
					productUpdateHandler.onSuccess(productList);
                    }else{
                 	   productUpdateHandler.onSuccess(productList);
                    }
                 }

				@Override
				public void failure(RetrofitError error) {
					Log.e("Error", "Retrofit error while retreiving products");
					// A timeout reaches onError with null; any other failure with its message.
					if(error.getMessage() != null && error.getMessage().contains("ETIMEDOUT")){
						productUpdateHandler.onError(null);
					}else{
						productUpdateHandler.onError(error.getMessage());
					}
					
				}
                  
             });
        } catch (Exception e) {
        	e.printStackTrace();
		}
        
    }
	 /**
	  * True when the option already holds a value whose label equals label exactly, case included;
	  * an option with no value list yet gives false.
	  */
	 public static boolean hasOptionValue(ProductOption prdctOpt, String label) {
		 if (prdctOpt.getOptions() != null) {
        	 for(OptionValue optionVal : prdctOpt.getOptions()) {
        		 if(optionVal.getLabel().equals(label)) {
        			return true;
        		 }
        	 }
		
         }
		return false;
	}

	

}
