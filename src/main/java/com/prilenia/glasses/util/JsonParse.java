/*
 * Turns JSON text sent by the server into the app's model objects: articles, shops, coupons,
 * frames, bookings, users, prescriptions, comments, weather and payment data. Every method is
 * static and keeps no state between calls. Most methods parse the input, read each optional key
 * into a local default (empty string, 0, false or -1), and copy those locals into a new or
 * caller-supplied model. Two helpers recur throughout: trans decodes a few HTML entities, and a
 * prefix step turns a relative image path into an absolute address on one fixed host. A
 * JSONException is printed and swallowed, so a caller gets whatever was built before the failure,
 * never an exception.
 */
package com.prilenia.glasses.util;

import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.model.BookingModel;
import com.prilenia.glasses.model.CommentModel;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.model.UserModel;
import com.prilenia.glasses.model.WeatherModel;
import com.prilenia.glasses.model.WeixinPayModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the result of each method depends only on its arguments. The same parse,
 * default, set and add steps are repeated per method rather than shared, so a change to one key or
 * rule has to be made in every copy.
 */
public class JsonParse {
	// 对于从网络取回的数据进行文本替换,以完整显示
	public static String trans(String oldStr) {
		// String.replace returns new strings, so the caller's string is never changed. oldStr must
		// not be null, because the first replace would then fail; callers meet this by starting
		// every field at the empty string and only ever passing that or a value from getString.
		String newStr = oldStr;
		// The order of these replacements matters. "&amp;" is undone first, so "&amp;lt;" becomes
		// "&lt;" and then "<". Moving this line last would leave "&lt;" in the result instead.
		// Only these six entities are handled; any other entity stays as it is.
		newStr = newStr.replace("&amp;", "&");
		newStr = newStr.replace("&gt;", ">");
		newStr = newStr.replace("&lt;", "<");
		// Numeric entities match only in this exact zero-padded three-digit form. For example
		// "&#034;" becomes a double quote, but "&#34;" or "&quot;" pass through unchanged.
		newStr = newStr.replace("&#034;", "\"");
		newStr = newStr.replace("&#039;", "'");
		newStr = newStr.replace("&#058;", ":");
		return newStr;
	}
	
	/*
	 *  数据: 文章列表
	 *  函数: getArticleList()
	 */
	public static List<ArticleModel> getArticleList(String data) {
		// Expects an outer object whose data member holds the stage arrays. Only stage4 is read
		// here; any other stage in the response is ignored.
		List<ArticleModel> articleList = new ArrayList<ArticleModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			// The data member is fetched as text and parsed again into an object, so the stage
			// keys are looked up on this second object, not on the outer one.
			JSONObject stagesObject = new JSONObject(jsondata.getString("data"));
			// A response without stage4 is not an error. The method just returns the empty list.
			if (stagesObject.has("stage4")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage4"));
				for (int i = 0; i < articleListArray.length(); i++) {
					// opt returns the raw element, and the cast assumes every element of the stage
					// array is a JSON object.
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					// trans runs even when url was absent. The empty default then passes through
					// unchanged, because there are no entities to replace.
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					// Any photo that does not contain the text http gets the host prefix, and that
					// includes an empty photo. For example "/upload/a.jpg" becomes the host
					// followed by "/upload/a.jpg", and "" becomes the bare host. The test is
					// contains rather than startsWith, so a path with http anywhere in it is kept
					// as is.
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					articleList.add(article);
				}
			}
		} catch (JSONException e) {
			// Articles added before a failure stay in the returned list. For example, if the third
			// entry cannot be read, the first two are still returned.
			e.printStackTrace();
		}
		return articleList;
	}
	
	/*
	 *  数据: 文章列表
	 *  函数: getArticleList()
	 */
	public static List<ArticleModel> getArticleList(String data, List<ArticleModel> stage1, List<ArticleModel> stage2) {
		// Has two side outputs and one return value. JSON stage1 goes into the caller's stage1,
		// JSON stage3 goes into the caller's stage2, and stage4 becomes the returned list; JSON
		// stage2 is not read here. The caller's lists are appended to and never cleared, so
		// passing the same lists twice doubles their entries.
		List<ArticleModel> articleList = new ArrayList<ArticleModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONObject stagesObject = new JSONObject(jsondata.getString("data"));
			
			// Each stage block repeats the per-article steps of the one-argument overload,
			// including entity decoding and the photo prefix. Only the destination list changes.
			if (stagesObject.has("stage1")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage1"));
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					stage1.add(article);
				}
			}
			// Note the cross mapping here: articles under the JSON key stage3 land in the
			// parameter named stage2.
			if (stagesObject.has("stage3")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage3"));
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					stage2.add(article);
				}
			}
			// Only stage4 articles make up the return value. The stage blocks run in this fixed
			// order, so stage4 is reached only if every earlier block parsed without error.
			if (stagesObject.has("stage4")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage4"));
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					articleList.add(article);
				}
			}
		} catch (JSONException e) {
			// Whatever earlier blocks added to stage1 and stage2 stays there after a failure,
			// because those lists belong to the caller. The returned list may still be empty at
			// that point.
			e.printStackTrace();
		}
		return articleList;
	}
	
	/*
	 *  数据: 文章列表
	 *  函数: getArticleList()
	 */
	public static List<ArticleModel> getArticleList(String data, List<ArticleModel> stage1, List<ArticleModel> stage2, List<ArticleModel> stage3) {
		// Works like the two-list form, but each of stage1 to stage3 goes into the parameter of
		// the same name, and stage4 again becomes the return value. The lists are appended to, and
		// nothing is cleared first.
		List<ArticleModel> articleList = new ArrayList<ArticleModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONObject stagesObject = new JSONObject(jsondata.getString("data"));
			
			if (stagesObject.has("stage1")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage1"));
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					stage1.add(article);
				}
			}
			// Unlike the two-list overload, this one reads JSON stage2 and sends it to the
			// caller's stage2.
			if (stagesObject.has("stage2")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage2"));
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					stage2.add(article);
				}
			}
			// JSON stage3 goes to the caller's stage3 list. This is the block whose destination
			// differs from the two-list form.
			if (stagesObject.has("stage3")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage3"));
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					stage3.add(article);
				}
			}
			// The blocks run in order from stage1 to stage4. A JSONException in any earlier block
			// skips this one, so the caller may then find its side lists partly filled while the
			// returned list is empty.
			if (stagesObject.has("stage4")) {
				JSONArray articleListArray = new JSONArray(stagesObject.getString("stage4"));
				for (int i = 0; i < articleListArray.length(); i++) {
					JSONObject articleObject = (JSONObject) articleListArray.opt(i);
					ArticleModel article = new ArticleModel();
					
					// 变量
					String articleId = "";
					String title = "";
					String url = "";
					String photo = "";
					
					// 获取数据
					if (articleObject.has("articleid")) {
						articleId = articleObject.getString("articleid");
					}
					if (articleObject.has("title")) {
						title = articleObject.getString("title");
					}
					if (articleObject.has("url")) {
						url = articleObject.getString("url");
					}
					url = trans(url);
					if (articleObject.has("photo")) {
						photo = articleObject.getString("photo");
					}
					photo = trans(photo);
					if(!photo.contains("http")){
						photo = "http://apps.optics.example"+photo;
					}
					
					// 数据设置
					article.setArticleId(articleId);
					article.setTitle(title);
					article.setUrl(url);
					article.setPhoto(photo);
					
					// 数据存入链表
					articleList.add(article);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleList;
	}

	/*
	 *  数据: 文章
	 *  函数: getArticle()
	 */
	public static ArticleModel getArticle(String data) {
		// Reads a single article from a bare top-level object, without the data wrapper used by
		// the list methods. Besides the list fields it also keeps sub_title and content, but not
		// url.
		ArticleModel article = new ArticleModel();
		try {
			JSONObject articleObject = new JSONObject(data);
		
			// 变量
			String articleId = "";
			String title = "";
			String subTitle = "";
			String photo = "";
			String content = "";
			
			// 获取数据
			if (articleObject.has("articleid")) {
				articleId = articleObject.getString("articleid");
			}
			if (articleObject.has("title")) {
				title = articleObject.getString("title");
			}
			if (articleObject.has("sub_title")) {
				subTitle = articleObject.getString("sub_title");
			}
			if (articleObject.has("photo")) {
				photo = articleObject.getString("photo");
			}
			// The photo gets the same entity decoding and host-prefix rule as list entries. A
			// missing photo therefore ends up as the bare host, not as an empty string.
			photo = trans(photo);
			if (!photo.contains("http")) {
				photo = "http://apps.optics.example"+photo;
			}
			// content is stored as it arrives. Unlike photo, it does not pass through trans, so
			// any entities in it stay encoded in the model.
			if (articleObject.has("content")) {
				content = articleObject.getString("content");
			}
			
			// 数据设置
			article.setArticleId(articleId);
			article.setTitle(title);
			article.setSubTitle(subTitle);
			article.setPhoto(photo);
			article.setContent(content);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return article;
	}
	
	/*
	 *  数据: 店铺列表
	 *  函数: getShopList()
	 */
	public static List<ShopModel> getShopList(String data) {
		// The input is a bare JSON array of shops, with no outer object. The overload that takes a
		// StringBuilder reads the same per-shop shape from the data1 member instead.
		List<ShopModel> shopList = new ArrayList<ShopModel>();
		try {
			JSONArray shopListArray = new JSONArray(data);
			for (int i = 0; i < shopListArray.length(); i++) {
				JSONObject shopObject = (JSONObject) shopListArray.opt(i);
				ShopModel shop = new ShopModel();
				
				// 变量
				String name = "";
				String km = "";
				String address = "";
				String shopid = "";
				String phone = "";
				String pic = "";
				boolean isCoupon = false;
				boolean isOptometry = false;
				int optometryMoney = 0;

				// 获取数据
				if (shopObject.has("name")) {
					name = shopObject.getString("name");
				}
				// location is required. It is read with getString and no has check, so a shop
				// without it throws; the loop ends there, and only the shops before it are
				// returned. km inside location is optional and stays empty when absent.
				JSONObject locationObject = new JSONObject(
						shopObject.getString("location"));
				if (locationObject.has("km")) {
					km = locationObject.getString("km");
				}
				if (shopObject.has("address")) {
					address = shopObject.getString("address");
				}
				if (shopObject.has("shopid")) {
					shopid = shopObject.getString("shopid");
				}
				if (shopObject.has("phone")) {
					phone = shopObject.getString("phone");
				}
				if (shopObject.has("pic")) {
					pic = shopObject.getString("pic");
				}
				pic = trans(pic);
				if(!pic.contains("http://") && !pic.contains("https://") && !"".equals(pic)){
					pic = "http://apps.optics.example"+pic;
				}
				if (shopObject.has("coupon")) {
					isCoupon = shopObject.getBoolean("coupon");
				}
				// The nested shop object is also required. Its s1 flag sets isOptometry: exactly 1
				// means true, any other integer means false, and a missing s1 keeps false.
				JSONObject shopDataObject = new JSONObject(shopObject.getString("shop"));
				if (shopDataObject.has("s1")) {
					if(shopDataObject.getInt("s1") == 1){
						isOptometry = true;
					} else {
						isOptometry = false;
					}
				}
				// Here optometry_money comes from the nested shop object, whereas getShop reads it
				// from the top-level object.
				if (shopDataObject.has("optometry_money")) {
					optometryMoney = shopDataObject.getInt("optometry_money");
				}

				// 数据设置
				shop.setName(name);
				shop.setKm(km);
				shop.setAddress(address);
				shop.setShopid(shopid);
				shop.setPhone(phone);
				shop.setPic(pic);
				shop.setIsCoupon(isCoupon);
				shop.setIsOptometry(isOptometry);
				shop.setOptometryMoney(optometryMoney);

				// 数据存入链表
				shopList.add(shop);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopList;
	}
	
	/*
	 *  数据: 店铺列表
	 *  函数: getShopList()
	 */
	public static List<ShopModel> getShopList(String data, StringBuilder exist) {
		// The input is an object with two members: data1, a shop array parsed exactly like the
		// one-argument overload, and data2, a piece of text handed back through the exist builder.
		List<ShopModel> shopList = new ArrayList<ShopModel>();
		try {
			JSONObject object = new JSONObject(data);
			String data1 = "";
			
			if(object.has("data1")){
				data1 = object.getString("data1");
			}
			
			// If data1 is missing, it stays empty, parsing empty text as an array throws, and the
			// method returns an empty list with exist unchanged.
			JSONArray shopListArray = new JSONArray(data1);
			for (int i = 0; i < shopListArray.length(); i++) {
				JSONObject shopObject = (JSONObject) shopListArray.opt(i);
				ShopModel shop = new ShopModel();
				
				// 变量
				String name = "";
				String km = "";
				String address = "";
				String shopid = "";
				String phone = "";
				String pic = "";
				boolean isCoupon = false;
				boolean isOptometry = false;
				int optometryMoney = 0;

				// 获取数据
				if (shopObject.has("name")) {
					name = shopObject.getString("name");
				}
				JSONObject locationObject = new JSONObject(
						shopObject.getString("location"));
				if (locationObject.has("km")) {
					km = locationObject.getString("km");
				}
				if (shopObject.has("address")) {
					address = shopObject.getString("address");
				}
				if (shopObject.has("shopid")) {
					shopid = shopObject.getString("shopid");
				}
				if (shopObject.has("phone")) {
					phone = shopObject.getString("phone");
				}
				if (shopObject.has("pic")) {
					pic = shopObject.getString("pic");
				}
				pic = trans(pic);
				if(!pic.contains("http://") && !pic.contains("https://") && !"".equals(pic)){
					pic = "http://apps.optics.example"+pic;
				}
				if (shopObject.has("coupon")) {
					isCoupon = shopObject.getBoolean("coupon");
				}
				JSONObject shopDataObject = new JSONObject(shopObject.getString("shop"));
				if (shopDataObject.has("s1")) {
					if(shopDataObject.getInt("s1") == 1){
						isOptometry = true;
					} else {
						isOptometry = false;
					}
				}
				if (shopDataObject.has("optometry_money")) {
					optometryMoney = shopDataObject.getInt("optometry_money");
				}

				// 数据设置
				shop.setName(name);
				shop.setKm(km);
				shop.setAddress(address);
				shop.setShopid(shopid);
				shop.setPhone(phone);
				shop.setPic(pic);
				shop.setIsCoupon(isCoupon);
				shop.setIsOptometry(isOptometry);
				shop.setOptometryMoney(optometryMoney);

				// 数据存入链表
				shopList.add(shop);
			}
			
			// data2 is read only after every shop has parsed. Any earlier failure skips the
			// append, so an unchanged exist may mean either a parse failure or an empty data2.
			String data2 = "";
			if(object.has("data2")){
				data2 = object.getString("data2");
			}
			// The text is appended, not assigned, so whatever the caller's builder already held
			// stays in front of data2.
			exist.append(data2);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopList;
	}
	
	/*
	 *  数据: 店铺
	 *  函数: getShop()
	 */
	public static ShopModel getShop(String data) {
		// Builds one shop's detail view. The service flags come from the nested p object, whose
		// keys are Chinese service names and whose values are integers; these become booleans when
		// copied into the model.
		ShopModel shop = new ShopModel();
		try {
			JSONObject shopObject = new JSONObject(data);
		
			// 变量
			String shopid = "";
			String name = "";
			String pic = "";
			// lat and lng default to 0 when the keys are absent; the long literal is widened to
			// double.
			double lat = 0L;
			double lng = 0L;
			int isClean = 0;
			int isOptometry = 0;
			int isTry = 0;
			int isGlasses = 0;
			int optometryMoney = 0;
			String address = "";
			String phone = "";
			int commentCount = 0;
			String description = "";
			
			// 获取数据
			if (shopObject.has("shopid")) {
				shopid = shopObject.getString("shopid");
			}
			if (shopObject.has("shopname")) {
				name = shopObject.getString("shopname");
			}
			// A present but empty pic is treated like a missing one. In both cases pic is empty
			// here and becomes the bare host after the contains check below.
			if (shopObject.has("pic") && !"".equals(shopObject.getString("pic"))) {
				pic = shopObject.getString("pic");
			}
			pic = trans(pic);
			if(!pic.contains("http")){
				pic = "http://apps.optics.example"+pic;
			}

			if (shopObject.has("latitude")) {
				lat = shopObject.getDouble("latitude");
			}
			if (shopObject.has("longitude")) {
				lng = shopObject.getDouble("longitude");
			}
			
			// p is required. Every setter runs after all reads, so if p is missing the method
			// returns a ShopModel with none of its fields set by this method.
			JSONObject serviceObject = new JSONObject(shopObject.getString("p"));
			if (serviceObject.has("免费清洗眼镜")) {
				isClean = serviceObject.getInt("免费清洗眼镜");
			}
			if (serviceObject.has("单独验光服务")) {
				isOptometry = serviceObject.getInt("单独验光服务");
			}
			if (serviceObject.has("虚拟试戴服务")) {
				isTry = serviceObject.getInt("虚拟试戴服务");
			}
			if (serviceObject.has("自带镜架配镜")) {
				isGlasses = serviceObject.getInt("自带镜架配镜");
			}
			
			if (shopObject.has("optometry_money")) {
				optometryMoney = shopObject.getInt("optometry_money");
			}
			
			if (shopObject.has("address")) {
				address = shopObject.getString("address");
			}
			if (shopObject.has("phone")) {
				phone = shopObject.getString("phone");
			}
			if (shopObject.has("description")) {
				description = shopObject.getString("description");
			}
			// description is entity-decoded, while address and phone are kept exactly as sent.
			description = trans(description);
			
			if (shopObject.has("comment_count")) {
				commentCount = shopObject.getInt("comment_count");
			}
			
			// 数据设置
			shop.setShopid(shopid);
			shop.setName(name);
			shop.setPic(pic);
			shop.setLat(lat);
			shop.setLng(lng);
			// Only the value 1 counts as true for each service flag. For example 0, 2 or -1 all
			// give false, and so does a missing key, which keeps the default 0.
			shop.setIsClean(isClean==1?true:false);
			shop.setIsOptometry(isOptometry==1?true:false);
			shop.setIsTry(isTry==1?true:false);
			shop.setIsGlasses(isGlasses==1?true:false);
			shop.setOptometryMoney(optometryMoney);
			shop.setAddress(address);
			shop.setPhone(phone);
			shop.setDescription(description);
			shop.setCommentCount(commentCount);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shop;
	}
	
	/*
	 *  数据: 店铺优惠
	 *  函数: getShopCoupon()
	 */
	public static List<CouponModel> getShopCoupon(String data) {
		// Reads the coupons array from a wrapping object. Each entry keeps id, photo, description,
		// shop name and end time; the missing-key and photo-prefix rules match the article lists.
		List<CouponModel> couponList = new ArrayList<CouponModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			JSONArray couponListArray = new JSONArray(dataObject.getString("coupons"));
			
			for (int i = 0; i < couponListArray.length(); i++) {
				JSONObject couponObject = (JSONObject) couponListArray.opt(i);
				CouponModel coupon = new CouponModel();
				
				// 变量
				String couponId = "";
				String photo = "";
				String description = "";
				String shopname = "";
				String endtime = "";
				
				// 获取数据
				if (couponObject.has("couponid")) {
					couponId = couponObject.getString("couponid");
				}
				if (couponObject.has("photo")) {
					photo = couponObject.getString("photo");
				}
				photo = trans(photo);
				if (!photo.contains("http")) {
					photo = "http://apps.optics.example"+photo;
				}
				if (couponObject.has("description")) {
					description = couponObject.getString("description");
				}
				// description is entity-decoded, while shopname and endtime are stored raw.
				description = trans(description);
				if (couponObject.has("shopname")) {
					shopname = couponObject.getString("shopname");
				}
				if (couponObject.has("endtime")) {
					endtime = couponObject.getString("endtime");
				}
				
				// 数据设置
				coupon.setCouponId(couponId);
				coupon.setPhoto(photo);
				coupon.setDescription(description);
				coupon.setShopname(shopname);
				coupon.setEndtime(endtime);
				
				// 数据存入链表
				couponList.add(coupon);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return couponList;
	}
	
	/*
	 *  数据: 我的优惠
	 *  函数: getMyCoupon()
	 */
	public static CouponModel getMyCoupon(String data) {
		// Reads one coupon's detail from a bare object. This has more fields than the list methods
		// keep, among them detail, start time, code, url, price and status.
		CouponModel coupon = new CouponModel();
		try {
			JSONObject couponObject = new JSONObject(data);
		
			// 变量
			String couponId = "";
			String photo = "";
			String description = "";
			String detail = "";
			String shopname = "";
			String starttime = "";
			String endtime = "";
			String couponCode = "";
			String url = "";
			float price = 0;
			String status = "";
			
			// 获取数据
			if (couponObject.has("couponid")) {
				couponId = couponObject.getString("couponid");
			}
			if (couponObject.has("photo")) {
				photo = couponObject.getString("photo");
			}
			photo = trans(photo);
			if (!photo.contains("http")) {
				photo = "http://apps.optics.example"+photo;
			}
			if (couponObject.has("description")) {
				description = couponObject.getString("description");
			}
			description = trans(description);
			if (couponObject.has("detail")) {
				detail = couponObject.getString("detail");
			}
			detail = trans(detail);
			if (couponObject.has("shopname")) {
				shopname = couponObject.getString("shopname");
			}
			if (couponObject.has("starttime")) {
				starttime = couponObject.getString("starttime");
			}
			if (couponObject.has("endtime")) {
				endtime = couponObject.getString("endtime");
			}
			if (couponObject.has("coupon_code")) {
				couponCode = couponObject.getString("coupon_code");
			}
			// url is not passed through trans, unlike the article urls in the list parsers, so any
			// entities in it stay encoded.
			if (couponObject.has("url")) {
				url = couponObject.getString("url");
			}
			if (couponObject.has("price")) {
				// The price is read as a double and narrowed to float, which keeps about seven
				// significant digits. A missing price stays 0.
				price = (float) couponObject.getDouble("price");
			}
			if (couponObject.has("status")) {
				status = couponObject.getString("status");
			}
			
			// 数据设置
			coupon.setCouponId(couponId);
			coupon.setPhoto(photo);
			coupon.setDescription(description);
			coupon.setDetail(detail);
			coupon.setShopname(shopname);
			coupon.setStarttime(starttime);
			coupon.setEndtime(endtime);
			coupon.setCouponCode(couponCode);
			coupon.setUrl(url);
			coupon.setPrice(price);
			coupon.setStatus(status);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return coupon;
	}
	
	/*
	 *  数据: 我的优惠列表
	 *  函数: getMyCouponList()
	 */
	public static List<CouponModel> getMyCouponList(String data) {
		// Parses the user's own coupons from the data array. Compared with getShopCoupon, each
		// entry also keeps cid, start time and the used value.
		List<CouponModel> couponList = new ArrayList<CouponModel>();
		try {
			JSONObject dataObject = new JSONObject(data);
			JSONArray couponListArray = new JSONArray(dataObject.getString("data"));
			
			for (int i = 0; i < couponListArray.length(); i++) {
				JSONObject couponObject = (JSONObject) couponListArray.opt(i);
				CouponModel coupon = new CouponModel();
				
				// 变量
				String cId = "";
				String couponId = "";
				String photo = "";
				String description = "";
				String shopname = "";
				String starttime = "";
				String endtime = "";
				int used = 0;
				
				// 获取数据
				if (couponObject.has("cid")) {
					cId = couponObject.getString("cid");
				}
				if (couponObject.has("couponid")) {
					couponId = couponObject.getString("couponid");
				}
				if (couponObject.has("photo")) {
					photo = couponObject.getString("photo");
				}
				photo = trans(photo);
				if (!photo.contains("http")) {
					photo = "http://apps.optics.example"+photo;
				}
				if (couponObject.has("description")) {
					description = couponObject.getString("description");
				}
				description = trans(description);
				if (couponObject.has("shopname")) {
					shopname = couponObject.getString("shopname");
				}
				if (couponObject.has("starttime")) {
					starttime = couponObject.getString("starttime");
				}
				if (couponObject.has("endtime")) {
					endtime = couponObject.getString("endtime");
				}
				if (couponObject.has("used")) {
					// used is stored as the raw integer, 0 when absent. It is not turned into a
					// boolean here, so any meaning given to values other than 0 is left to the
					// model's users.
					used = couponObject.getInt("used");
				}
				
				// 数据设置
				coupon.setCId(cId);
				coupon.setCouponId(couponId);
				coupon.setPhoto(photo);
				coupon.setDescription(description);
				coupon.setShopname(shopname);
				coupon.setStarttime(starttime);
				coupon.setEndtime(endtime);
				coupon.setUsed(used);
				
				// 数据存入链表
				couponList.add(coupon);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return couponList;
	}
	
	/*
	 *  数据: 镜架列表
	 *  函数: getGlassList()
	 */
	public static List<GlassModel> getGlassList(String data) {
		// Frames come from the array under the key glasss, spelled as it stands. Each frame also
		// carries the list of online offers built from its urls value.
		List<GlassModel> glassList = new ArrayList<GlassModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONArray glassListArray = new JSONArray(jsondata.getString("glasss"));
			for (int i = 0; i < glassListArray.length(); i++) {
				JSONObject glassObject = (JSONObject) glassListArray.opt(i);
				GlassModel glass = new GlassModel();
				
				// 变量
				String glassId = "";
				String glassName = "";
				String trade = "";
				String strade = "";
				String model = "";
				String photo1 = "";
				String function = "";
				// A new offer list is made for each frame, so offers never carry over from one
				// frame to the next.
				List<ShopModel> shopList = new ArrayList<ShopModel>();
				
				// 获取数据
				if (glassObject.has("glassid")) {
					glassId = glassObject.getString("glassid");
				}
				if (glassObject.has("glassname")) {
					glassName = glassObject.getString("glassname");
				}
				if (glassObject.has("trade")) {
					trade = glassObject.getString("trade");
				}
				if (glassObject.has("strade")) {
					strade = glassObject.getString("strade");
				}
				if (glassObject.has("model")) {
					model = glassObject.getString("model");
				}
				if (glassObject.has("photo1")) {
					photo1 = glassObject.getString("photo1");
				}
				photo1 = trans(photo1);
				if (!photo1.contains("http")) {
					photo1 = "http://apps.optics.example"+photo1;
				}
				// The g6 key fills the model's function field.
				if (glassObject.has("g6")) {
					function = glassObject.getString("g6");
				}
				// urls is required. getString has no has check in front of it, so a frame without
				// urls throws and ends the loop, and only earlier frames are returned. An empty
				// urls string simply means the frame has no offers.
				String urls = glassObject.getString("urls");
				if (urls != null && !"".equals(urls)) {
					// The same key is read a second time. The first read only serves the emptiness
					// check above.
					JSONArray onlineShopArray = new JSONArray(glassObject.getString("urls"));
					for (int j = 0; j < onlineShopArray.length(); j++) {
						JSONObject onlineShopObject = (JSONObject) onlineShopArray.opt(j);
						ShopModel onlineShop = new ShopModel();
						
						// 变量
						String shopname = "";
						String url = "";
						String price = "";
						// The offer keys are the Chinese words for shop name, web address and
						// price. Any of them may be absent, leaving that field empty.
						if (onlineShopObject.has("店名")) {
							shopname = onlineShopObject.getString("店名");
						}
						if (onlineShopObject.has("网址")) {
							url = onlineShopObject.getString("网址");
						}
						if (onlineShopObject.has("价格")) {
							price = onlineShopObject.getString("价格");
						}
						// An offer is dropped only when all three values equal the literal text
						// null. For example name "null", url "" and price "null" is kept, because
						// url is not "null". Missing keys give empty strings, which also count as
						// real values.
						if(!"null".equals(shopname) || !"null".equals(url) || !"null".equals(price)){
							// 数据设置
							onlineShop.setName(shopname);
							onlineShop.setUrl(url);
							onlineShop.setPrice(price);

							// 数据存入链表
							shopList.add(onlineShop);
						}
					}
				}
				// 数据设置
				glass.setGlassId(glassId);
				glass.setGlassName(glassName);
				glass.setTrade(trade);
				glass.setStrade(strade);
				glass.setModel(model);
				glass.setPhoto1(photo1);
				glass.setFunction(function);
				glass.setShopList(shopList);

				// 数据存入链表
				glassList.add(glass);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return glassList;
	}
	
	/*
	 *  数据: 获取网销镜架
	 *  函数: getGlassOnline()
	 */
	public static GlassModel getGlassOnline(String data) {
		// Reads the full detail of one frame sold online: two photos, frame (g1), shape (g2),
		// function (g6), description, material from the nested p object, and the same offer list
		// as getGlassList.
		GlassModel glass = new GlassModel();
		try {
			JSONObject glassObject = new JSONObject(data);
		
			// 变量
			String glassId = "";
			String glassName = "";
			String photo1 = "";
			String photo2 = "";
			String trade = "";
			String function = "";
			String frame = "";
			String shape = "";
			String model = "";
			String description = "";
			String pGlass = "";
			String material = "";
			List<ShopModel> shopList = new ArrayList<ShopModel>();
			
			// 获取数据
			if (glassObject.has("glassid")) {
				glassId = glassObject.getString("glassid");
			}
			if (glassObject.has("glassname")) {
				glassName = glassObject.getString("glassname");
			}
			if (glassObject.has("photo1")) {
				photo1 = glassObject.getString("photo1");
			}
			photo1 = trans(photo1);
			if (!photo1.contains("http")) {
				photo1 = "http://apps.optics.example"+photo1;
			}
			if (glassObject.has("photo2")) {
				photo2 = glassObject.getString("photo2");
			}
			photo2 = trans(photo2);
			if (!photo2.contains("http")) {
				photo2 = "http://apps.optics.example"+photo2;
			}
			if (glassObject.has("trade")) {
				trade = glassObject.getString("trade");
			}
			if (glassObject.has("g6")) {
				function = glassObject.getString("g6");
			}
			if (glassObject.has("g1")) {
				frame = glassObject.getString("g1");
			}
			if (glassObject.has("g2")) {
				shape = glassObject.getString("g2");
			}
			if (glassObject.has("model")) {
				model = glassObject.getString("model");
			}
			if (glassObject.has("description")) {
				description = glassObject.getString("description");
			}
			// If p is missing, pGlass stays empty and parsing it below throws. All setters come
			// after the parsing, so the frame is then returned without any of its fields set.
			if (glassObject.has("p")) {
				pGlass = glassObject.getString("p");
			}
			JSONObject pGlassObject = new JSONObject(pGlass);
			// The material value sits under a Chinese key inside p. Other keys in p are ignored.
			if (pGlassObject.has("材质")) {
				material = pGlassObject.getString("材质");
			}
			// The same urls rules apply as in getGlassList. The key must exist, an empty value
			// means no offers, and offers whose three fields are all the text null are skipped.
			String urls = glassObject.getString("urls");
			if (urls != null && !"".equals(urls)) {
				JSONArray onlineShopArray = new JSONArray(glassObject.getString("urls"));
				for (int i = 0; i < onlineShopArray.length(); i++) {
					JSONObject onlineShopObject = (JSONObject) onlineShopArray.opt(i);
					ShopModel onlineShop = new ShopModel();

					// 变量
					String shopname = "";
					String url = "";
					String price = "";
					if (onlineShopObject.has("店名")) {
						shopname = onlineShopObject.getString("店名");
					}
					if (onlineShopObject.has("网址")) {
						url = onlineShopObject.getString("网址");
					}
					if (onlineShopObject.has("价格")) {
						price = onlineShopObject.getString("价格");
					}
					if(!"null".equals(shopname) || !"null".equals(url) || !"null".equals(price)){
						// 数据设置
						onlineShop.setName(shopname);
						onlineShop.setUrl(url);
						onlineShop.setPrice(price);

						// 数据存入链表
						shopList.add(onlineShop);
					}
				}
			}
			
			// 数据设置
			glass.setShopList(shopList);
			// The setters run only after every read above has succeeded, so a failure at any
			// earlier step leaves the whole model blank rather than half filled.
			glass.setGlassId(glassId);
			glass.setGlassName(glassName);
			glass.setPhoto1(photo1);
			glass.setPhoto2(photo2);
			glass.setTrade(trade);
			glass.setFunction(function);
			glass.setModel(model);
			glass.setMaterial(material);

			glass.setFrame(frame);
			glass.setShape(shape);
			glass.setDescription(description);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return glass;
	}
	
	/*
	 *  数据: 获取镜架的线下商店
	 *  函数: getGlassShop()
	 */
	public static List<ShopModel> getGlassShop(String data) {
		// Returns the physical shops that stock one frame, read from the shops member of the frame
		// object. A missing or empty shops value gives an empty list.
		List<ShopModel> shopList = new ArrayList<ShopModel>();
		try {
			JSONObject glassObject = new JSONObject(data);
			// shops is optional here, unlike urls in the frame parsers, so a frame without it
			// yields no shops and no error.
			if (glassObject.has("shops")) {
				String shops = glassObject.getString("shops");
				if (shops != null && !"".equals(shops)) {
					JSONArray shopArray = new JSONArray(glassObject.getString("shops"));
					for (int i = 0; i < shopArray.length(); i++) {
						JSONObject shopObject = (JSONObject) shopArray.opt(i);
						ShopModel shop = new ShopModel();
						
						// 变量
						boolean isCoupon = false;
						String shopid = "";
						String shopname = "";
						String pic = "";
						String address = "";
						String km = "";
						String province = "";
						String city = "";
						int isGlasses = 0;
						int isOptometry = 0;
						int optometryMoney = 0;
						
						// 获取数据
						if (shopObject.has("coupon")) {
							isCoupon = shopObject.getBoolean("coupon");
						}
						// An entry whose shop value is the text false is skipped. The coupon flag
						// read just above is used only when the entry has real shop data.
						if (shopObject.has("shop") && !"false".equals(shopObject.getString("shop"))) {
							JSONObject shopDataObject = new JSONObject(shopObject.getString("shop"));
							if (shopDataObject != null && !"false".equals(shopDataObject.toString())) {
								if (shopDataObject.has("shopid")) {
									shopid = shopDataObject.getString("shopid");
								}
								if (shopDataObject.has("shopname")) {
									shopname = shopDataObject.getString("shopname");
								}
								if (shopDataObject.has("pic")) {
									pic = shopDataObject.getString("pic");
								}
								pic = trans(pic);
								if (!pic.contains("http")) {
									pic = "http://apps.optics.example"+pic;
								}
								if (shopDataObject.has("address")) {
									address = shopDataObject.getString("address");
								}
								// Here km is read straight from the nested shop object, not from a
								// location object as in getShopList. province and city are read
								// only by this method.
								if (shopDataObject.has("km")) {
									km = shopDataObject.getString("km");
								}
								if (shopDataObject.has("province")) {
									province = shopDataObject.getString("province");
								}
								if (shopDataObject.has("city")) {
									city = shopDataObject.getString("city");
								}

								// p is required for each shop, and only two of its service flags
								// are read: fitting glasses to a frame the customer brings, and a
								// standalone eye test. Each is true only when the value is 1.
								JSONObject serviceObject = new JSONObject(shopDataObject.getString("p"));
								if (serviceObject.has("自带镜架配镜")) {
									isGlasses = serviceObject.getInt("自带镜架配镜");
								}
								if (serviceObject.has("单独验光服务")) {
									isOptometry = serviceObject.getInt("单独验光服务");
								}
								if (shopDataObject.has("optometry_money")) {
									optometryMoney = shopDataObject.getInt("optometry_money");
								}

								// 数据设置
								shop.setShopid(shopid);
								shop.setName(shopname);
								shop.setPic(pic);
								shop.setAddress(address);
								shop.setKm(km);
								shop.setProvince(province);
								shop.setCity(city);
								shop.setIsCoupon(isCoupon);
								shop.setIsGlasses(isGlasses==1?true:false);
								shop.setIsOptometry(isOptometry==1?true:false);
								shop.setOptometryMoney(optometryMoney);

								// 数据存入链表
								shopList.add(shop);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopList;
	}
	
	/*
	 *  数据: 获取店铺的镜架
	 *  函数: getShopGlass()
	 */
	public static ShopModel getShopGlass(String data) {
		// The input is a bare array of pairs, each holding a shop object and a glass object. Shop
		// details are taken from the first pair only, while frames are collected from every pair.
		ShopModel shop = new ShopModel();
		try {
			List<GlassModel> glassList = new ArrayList<GlassModel>();
			
			// An empty array still returns a ShopModel with an empty glass list but no shop fields
			// set.
			JSONArray shopGlassArray = new JSONArray(data);
			
			for(int i = 0; i < shopGlassArray.length(); i++){
				JSONObject shopGlassObject = (JSONObject) shopGlassArray.opt(i);
				
				// 店铺信息只从第一项读取
				if(i == 0)
				{
					// The shop object of every pair after the first is never read, so the header
					// always reflects the first pair.
					JSONObject shopObject = new JSONObject(shopGlassObject.getString("shop"));
					
					// 变量
					String shopid = "";
					String shopname = "";
					String phone = "";
					String address = "";
					
					// 获取数据
					if (shopObject.has("shopid")) {
						shopid = shopObject.getString("shopid");
					}
					if (shopObject.has("shopname")) {
						shopname = shopObject.getString("shopname");
					}
					if (shopObject.has("phone")) {
						phone = shopObject.getString("phone");
					}
					if (shopObject.has("address")) {
						address = shopObject.getString("address");
					}
					
					shop.setShopid(shopid);
					shop.setName(shopname);
					shop.setPhone(phone);
					shop.setAddress(address);
				}
								
				JSONObject glassObject = new JSONObject(shopGlassObject.getString("glass"));
				
				// A pair whose glass object lacks glassid is skipped without error. Its shop
				// details, if it is the first pair, have already been read above.
				if(glassObject.has("glassid")){
					GlassModel glass = new GlassModel();
				
					// 变量
					String glassid = "";
					String glassname = "";
					String trade = "";
					String photo1 = "";
					String photo2 = "";
					String material = "";
					String frame = "";
					String shape = "";
					String description = "";
					
					// 获取数据
					if (glassObject.has("glassid")) {
						glassid = glassObject.getString("glassid");
					}
					if (glassObject.has("glassname")) {
						glassname = glassObject.getString("glassname");
					}
					if (glassObject.has("trade")) {
						trade = glassObject.getString("trade");
					}
					if (glassObject.has("photo1")) {
						photo1 = glassObject.getString("photo1");
					}
					photo1 = trans(photo1);
					if (!photo1.contains("http")) {
						photo1 = "http://apps.optics.example"+photo1;
					}
					if (glassObject.has("photo2")) {
						photo2 = glassObject.getString("photo2");
					}
					photo2 = trans(photo2);
					if (!photo2.contains("http")) {
						photo2 = "http://apps.optics.example"+photo2;
					}
					
					// p is required for every listed frame. A missing p throws and ends the loop;
					// the shop header set in the first pass is kept, but no glass list is set,
					// because setGlassList runs only after the loop.
					JSONObject pObject = new JSONObject(glassObject.getString("p"));
					if (pObject.has("材质")) {
						material = pObject.getString("材质");
					}
					if (glassObject.has("g1")) {
						frame = glassObject.getString("g1");
					}
					if (glassObject.has("g2")) {
						shape = glassObject.getString("g2");
					}
					if (glassObject.has("description")) {
						description = glassObject.getString("description");
					}
					
					// 数据设置
					glass.setGlassId(glassid);
					glass.setGlassName(glassname);
					glass.setTrade(trade);
					glass.setPhoto1(photo1);
					glass.setPhoto2(photo2);
					glass.setMaterial(material);
					glass.setFrame(frame);
					glass.setShape(shape);
					glass.setDescription(description);

					// 数据存入链表
					glassList.add(glass);
				}
			}
			
			// 数据设置
			shop.setGlassList(glassList);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shop;
	}
	
	/*
	 *  数据: 品牌列表,首项为"全部"
	 *  函数: getTrade()
	 */
	public static String[] getTrade(String data) {
		// Starts as null, and the array is created only after the input parses as a JSON array. So
		// a failure returns null, not an empty array, and callers have to check for it.
		String[] tradeList = null;
		
		try {
			JSONArray tradeArray = new JSONArray(data);
			
			// One extra slot holds the all-brands entry (the Chinese word for all) at index 0, so
			// server brand i sits at index i+1. For example, three brands give an array of length
			// 4.
			tradeList = new String[tradeArray.length()+1];
			tradeList[0] = "全部";
			for (int i = 0; i < tradeArray.length(); i++) {
				// toString turns each element into text whatever its JSON type, so numeric brand
				// values become strings as well.
				tradeList[i+1] = tradeArray.opt(i).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tradeList;
	}
	
	/*
	 *  数据: 地理城市
	 *  函数: getLocationCity()
	 */
	public static String getLocationCity(String data) {
		// Walks result, then addressComponent, then city. All three are read with getString and no
		// has check, so any missing level throws and city stays empty.
		String city = "";
		try {
			JSONObject dataObject = new JSONObject(data);
		
			// 变量
			JSONObject resultObject = new JSONObject(dataObject.getString("result"));
			JSONObject addressComponent = new JSONObject(resultObject.getString("addressComponent"));

			// 数据设置
			city = addressComponent.getString("city");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every occurrence of the Chinese city suffix character is removed, not just a trailing
		// one. An empty city stays empty.
		return city.replace("市", "");
	}
	
	/*
	 *  数据: 预约结果
	 *  函数: getBookingData()
	 */
	public static List<String> getBookingData(String data) {
		// Always returns exactly two entries, in fixed order: booking id first, then request time.
		// Each is empty when its key is missing or when the input does not parse.
		String bookingId = "";
		String requesttime = "";
		try {
			JSONObject dataObject = new JSONObject(data);
			
			if (dataObject.has("bookingid")) {
				bookingId = dataObject.getString("bookingid");
			}
			if (dataObject.has("requesttime")) {
				requesttime = dataObject.getString("requesttime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<String> result = new ArrayList<String>();
		result.add(bookingId);
		result.add(requesttime);
		return result;
	}
	
	/*
	 *  数据: 预约详情
	 *  函数: getBookingDetail()
	 */
	public static List<String> getBookingDetail(String data, BookingModel bookingData) {
		// Has two outputs. The booking fields are written into the caller's bookingData, and the
		// returned list holds the bookingname of each entry in bookinglist.
		List<String> bookingList = new ArrayList<String>();
		try {
			JSONObject dataObject = new JSONObject(data);
			String booking = dataObject.getString("booking");
			JSONObject bookingObject = new JSONObject(booking);
			
			// 变量
			String bookingid = "";
			String shopid = "";
			String shopname = "";
			String address = "";
			String phone = "";
			String time = "";
			String requesttime = "";
			String message = "";
			boolean iscoupon = false;
			int couponFlag = 0;
			String shopmsg = "";
			int shopreply = 0;
			int commentid = 0;
			// The defaults mean no comment: the text 无 (none) and a score of -1. They stay in
			// place when the comment value is the text null or empty.
			String comment = "无";
			float score = -1;
			
			// 获取数据
			if (bookingObject.has("bookingid")) {
				bookingid = bookingObject.getString("bookingid");
			}
			if (bookingObject.has("shopid")) {
				shopid = bookingObject.getString("shopid");
			}
			if (bookingObject.has("shopname")) {
				shopname = bookingObject.getString("shopname");
			}
			if (bookingObject.has("address")) {
				address = bookingObject.getString("address");
			}
			if (bookingObject.has("phone")) {
				phone = bookingObject.getString("phone");
			}
			if (bookingObject.has("time")) {
				time = bookingObject.getString("time");
			}
			if (bookingObject.has("requesttime")) {
				requesttime = bookingObject.getString("requesttime");
			}
			if (bookingObject.has("message")) {
				message = bookingObject.getString("message");
			}
			if (bookingObject.has("iscoupon")) {
				// iscoupon is an integer flag, and only 1 turns it into true. A missing key keeps
				// 0, which is false.
				couponFlag = bookingObject.getInt("iscoupon");
			}
			if(couponFlag == 1){
				iscoupon = true;
			}
			if (bookingObject.has("shopmsg")) {
				shopmsg = bookingObject.getString("shopmsg");
			}
			if (bookingObject.has("shopreply")) {
				shopreply = bookingObject.getInt("shopreply");
			}
			if (bookingObject.has("commentid")) {
				commentid = bookingObject.getInt("commentid");
			}
			
			// The comment key must exist, because getString is called without a has check. Its
			// value is parsed only when it is non-empty and not the text null.
			String commentJson = dataObject.getString("comment");
			if (commentJson != null && !"null".equals(commentJson) && !"".equals(commentJson)) {
				JSONObject commentObject = new JSONObject(commentJson);
				if (commentObject.has("content")) {
					comment = commentObject.getString("content");
				}
				// An empty content also falls back to 无, so the comment text is never blank.
				// Likewise, a comment object without a score sets it back to -1.
				if ("".equals(comment)) {
					comment = "无";
				}
				if (commentObject.has("score")) {
					score = (float) commentObject.getDouble("score");
				} else {
					score = -1;
				}
			}
			
			// 数据设置
			bookingData.setBookingid(bookingid);
			bookingData.setShopid(shopid);
			bookingData.setShopname(shopname);
			bookingData.setAddress(address);
			bookingData.setPhone(phone);
			bookingData.setTime(time);
			bookingData.setRequesttime(requesttime);
			bookingData.setMessage(message);
			bookingData.setIsCoupon(iscoupon);
			bookingData.setShopmsg(shopmsg);
			bookingData.setShopreply(shopreply);
			bookingData.setCommentid(commentid);
			bookingData.setComment(comment);
			bookingData.setScore(score);
			
			// isovertime is compared as text, so only the exact string 1 gives true. A missing key
			// keeps the default "0", which means false.
			String overtime = "0";
			if (dataObject.has("isovertime")) {
				overtime = dataObject.getString("isovertime");
			}
			boolean isovertime;
			if("1".equals(overtime)){
				isovertime = true;
			} else {
				isovertime = false;
			}
			bookingData.setIsOvertime(isovertime);
			
			// bookingData is already filled by the time this runs. So a failure while reading
			// bookinglist loses only the returned names, and each entry has to carry bookingname.
			String bookinglist = dataObject.getString("bookinglist");
			if (bookinglist != null && !"".equals(bookinglist)) {
				JSONArray bookingArray = new JSONArray(bookinglist);
				for(int i = 0; i < bookingArray.length(); i++){
					JSONObject bookingListObject = (JSONObject) bookingArray.opt(i);
					bookingList.add(bookingListObject.getString("bookingname"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookingList;
	}
	
	
	/*
	 *  数据: 预约列表
	 *  函数: getBookingList()
	 */
	public static List<BookingModel> getBookingList(String data) {
		// Reads the data array of bookings. Each entry has the same basic fields as the detail
		// view, but no shop reply, comment or overtime data.
		List<BookingModel> bookingList = new ArrayList<BookingModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONArray bookingListArray = new JSONArray(jsondata.getString("data"));
			
			for (int i = 0; i < bookingListArray.length(); i++) {
				JSONObject bookingObject = (JSONObject) bookingListArray.opt(i);
				BookingModel booking = new BookingModel();
				
				// 变量
				String bookingid = "";
				String shopid = "";
				String shopname = "";
				String address = "";
				String phone = "";
				String time = "";
				String requesttime = "";
				String message = "";
				int coupon = 0;
				boolean isCoupon = false;
				
				// 获取数据
				if (bookingObject.has("bookingid")) {
					bookingid = bookingObject.getString("bookingid");
				}
				if (bookingObject.has("shopid")) {
					shopid = bookingObject.getString("shopid");
				}
				if (bookingObject.has("shopname")) {
					shopname = bookingObject.getString("shopname");
				}
				if (bookingObject.has("address")) {
					address = bookingObject.getString("address");
				}
				if (bookingObject.has("phone")) {
					phone = bookingObject.getString("phone");
				}
				if (bookingObject.has("time")) {
					time = bookingObject.getString("time");
				}
				if (bookingObject.has("requesttime")) {
					requesttime = bookingObject.getString("requesttime");
				}
				if (bookingObject.has("message")) {
					message = bookingObject.getString("message");
				}
				if (bookingObject.has("iscoupon")) {
					coupon = bookingObject.getInt("iscoupon");
				}
				// This is the same rule as the detail view: only the integer 1 means the booking
				// used a coupon.
				isCoupon = (coupon == 1);
				
				// 数据设置
				booking.setBookingid(bookingid);
				booking.setShopid(shopid);
				booking.setShopname(shopname);
				booking.setAddress(address);
				booking.setPhone(phone);
				booking.setTime(time);
				booking.setRequesttime(requesttime);
				booking.setMessage(message);
				booking.setIsCoupon(isCoupon);
				
				// 数据存入链表
				bookingList.add(booking);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookingList;
	}
	
	/*
	 *  数据: 用户信息
	 *  函数: getUserInfo()
	 */
	public static UserModel getUserInfo(String data) {
		// Expects an outer object whose data member is a JSON object holding customer_id and
		// telephone. Either key may be absent, leaving that field empty.
		UserModel user = new UserModel();
		try {
			JSONObject dataObject = new JSONObject(data);
			// getJSONObject requires data to be a real nested object. Unlike the other methods
			// here, it is not parsed again from text.
			dataObject = dataObject.getJSONObject("data");
			
			// 变量
			String uid = "";
			String phone = "";
			
			// 获取数据
			if (dataObject.has("customer_id")) {
				uid = dataObject.getString("customer_id");
			}
			if (dataObject.has("telephone")) {
				phone = dataObject.getString("telephone");
			}
			
			// 数据设置
			user.setUId(uid);
			user.setPhone(phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/*
	 *  数据: 店铺的用户信息
	 *  函数: getUserInfoInShop()
	 */
	public static UserModel getUserInfoInShop(String data) {
		// Reads the same shape, with the same two keys, as getUserInfo, and returns a new
		// UserModel in the same way.
		UserModel user = new UserModel();
		try {
			JSONObject dataObject = new JSONObject(data);
			dataObject = dataObject.getJSONObject("data");
			
			// 变量
			String uid = "";
			String phone = "";
			
			// 获取数据
			if (dataObject.has("customer_id")) {
				uid = dataObject.getString("customer_id");
			}
			if (dataObject.has("telephone")) {
				phone = dataObject.getString("telephone");
			}
			
			// 数据设置
			user.setUId(uid);
			user.setPhone(phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/*
	 *  数据: 简单返回消息
	 *  函数: getSimpleResult()
	 */
	public static String getSimpleResult(String data) {
		// Returns the data member as text. It is empty when the key is missing or the input is not
		// a JSON object.
		String msg = "";
		try {
			JSONObject dataObject = new JSONObject(data);
			
			if (dataObject.has("data")) {
				msg = dataObject.getString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/*
	 *  数据: 天气
	 *  函数: getWeather()
	 */
	public static WeatherModel getWeather(String data) {
		// Takes temperature, weather and wind from the first forecast day of the first result, and
		// uv from the index list. The setters run only after every read succeeds, so any failure
		// returns an empty WeatherModel.
		WeatherModel weather = new WeatherModel();
		try {
			JSONObject dataObject = new JSONObject(data);
		
			// An absent or empty results value skips everything, and the model is returned as it
			// was made.
			if (dataObject.has("results") && !dataObject.getString("results").equals("")) {
				JSONArray resultArray = new JSONArray(dataObject.getString("results"));
				
				JSONObject resultObject = (JSONObject) resultArray.opt(0);
				
				JSONArray weatherListArray = new JSONArray(resultObject.getString("weather_data"));
				JSONObject weatherObject = (JSONObject) weatherListArray.opt(0);

				// 变量
				String temperature = "";
				String condition = "";
				String wind = "";
				String allWeather = "";
				
				// 获取数据
				if (weatherObject.has("temperature")) {
					temperature = weatherObject.getString("temperature");
				}
				
				// When the temperature text has a non-empty second part after a space, only the
				// first part is kept. For example "15 ~ 8℃" splits into "15", "~" and "8℃" and
				// gives "15". Otherwise everything before the degree sign is kept, so "12℃" gives
				// "12".
				String[] temperatureParts = temperature.split(" ");
				if (temperatureParts.length > 1 && temperatureParts[1] != null && !"".equals(temperatureParts[1])) {
					temperature = temperatureParts[0];
				} else {
					temperature = temperature.split("℃")[0];
				}
				
				if (weatherObject.has("weather")) {
					condition = weatherObject.getString("weather");
				}
				if (weatherObject.has("wind")) {
					wind = weatherObject.getString("wind");
				}
				// Weather and wind are joined with a pipe. For example "sunny" and "breeze" give
				// "sunny|breeze", and two missing values give just "|".
				allWeather = condition+"|"+wind;

				JSONArray indexListArray = new JSONArray(resultObject.getString("index"));
				// uv is read from the zs key of the index entry at position 5, the sixth one in
				// the list.
				JSONObject indexObject = (JSONObject) indexListArray.opt(5);
				
				String uv = "";
				if (indexObject.has("zs")) {
					uv = indexObject.getString("zs");
				}
				
				// 数据设置
				weather.setTemperature(temperature);
				weather.setWeather(allWeather);
				weather.setUv(uv);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weather;
	}
	
	/*
	 *  数据: 请求结果
	 *  函数: getRequest()
	 */
	public static String getRequest(String data) {
		// Returns the request member as text. It is empty when the key is absent or the input does
		// not parse.
		String request = "";
		try {
			JSONObject dataObject = new JSONObject(data);
			
			if (dataObject.has("request")) {
				request = dataObject.getString("request");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/*
	 *  数据: 处方
	 *  函数: getPrescription()
	 */
	public static int getPrescription(String data, PrescriptionModel prescription) {
		// The result depends on which member is present. With data, the caller's prescription is
		// filled and 0 is returned; without data, status is returned if present, and 0 otherwise.
		// So a return of 0 alone does not tell whether the prescription was filled.
		int status = 0;
		try {
			JSONObject dataObject = new JSONObject(data);
			if (dataObject.has("data")) {
				// data is parsed again from its text form. All setters run after every read, so a
				// bad value leaves the caller's prescription untouched while the method still
				// returns 0.
				JSONObject prescriptionObject = new JSONObject(dataObject.getString("data"));
			
				// 变量
				int id = 0;
				String phone = "";
				int time = 0;
				// Degrees, directions and pupillary distances are kept as the strings the server
				// sends. Only id, the two times and the nv and correct values are read as numbers.
				String leftMyopiaDegree = "";
				String rightMyopiaDegree = "";
				String leftAstigmiaDegree = "";
				String rightAstigmiaDegree = "";
				String leftAstigmiaDirection = "";
				String rightAstigmiaDirection = "";
				String pupillaryDistance = "";
				String pupillaryDistanceNear = "";
				float leftNv = 0;
				float rightNv = 0;
				float leftCorrect = 0;
				float rightCorrect = 0;
				String description = "";
				String place = "";
				String optometrist = "";
				int optometryTime = 0;
				
				// 获取数据
				if (prescriptionObject.has("id")) {
					id = prescriptionObject.getInt("id");
				}
				if (prescriptionObject.has("phone")) {
					phone = prescriptionObject.getString("phone");
				}
				if (prescriptionObject.has("time")) {
					time = prescriptionObject.getInt("time");
				}
				if (prescriptionObject.has("left_myopia_degree")) {
					leftMyopiaDegree = prescriptionObject.getString("left_myopia_degree");
				}
				if (prescriptionObject.has("right_myopia_degree")) {
					rightMyopiaDegree = prescriptionObject.getString("right_myopia_degree");
				}
				if (prescriptionObject.has("left_astigmia_degree")) {
					leftAstigmiaDegree = prescriptionObject.getString("left_astigmia_degree");
				}
				if (prescriptionObject.has("right_astigmia_degree")) {
					rightAstigmiaDegree = prescriptionObject.getString("right_astigmia_degree");
				}
				if (prescriptionObject.has("left_astigmia_direction")) {
					leftAstigmiaDirection = prescriptionObject.getString("left_astigmia_direction");
				}
				if (prescriptionObject.has("right_astigmia_direction")) {
					rightAstigmiaDirection = prescriptionObject.getString("right_astigmia_direction");
				}
				if (prescriptionObject.has("pupillary_distance")) {
					pupillaryDistance = prescriptionObject.getString("pupillary_distance");
				}
				if (prescriptionObject.has("pupillary_distance_near")) {
					pupillaryDistanceNear = prescriptionObject.getString("pupillary_distance_near");
				}
				if (prescriptionObject.has("left_nv")) {
					// Each nv and correct value is read as a double and narrowed to float, as with
					// the coupon price, and stays 0 when absent.
					leftNv = (float) prescriptionObject.getDouble("left_nv");
				}
				if (prescriptionObject.has("right_nv")) {
					rightNv = (float) prescriptionObject.getDouble("right_nv");
				}
				if (prescriptionObject.has("left_correct")) {
					leftCorrect = (float) prescriptionObject.getDouble("left_correct");
				}
				if (prescriptionObject.has("right_correct")) {
					rightCorrect = (float) prescriptionObject.getDouble("right_correct");
				}
				if (prescriptionObject.has("description")) {
					description = prescriptionObject.getString("description");
				}
				if (prescriptionObject.has("place")) {
					place = prescriptionObject.getString("place");
				}
				if (prescriptionObject.has("optometrist")) {
					optometrist = prescriptionObject.getString("optometrist");
				}
				if (prescriptionObject.has("optometry_time")) {
					optometryTime = prescriptionObject.getInt("optometry_time");
				}
				
				// 数据设置
				prescription.setId(id);
				prescription.setPhone(phone);
				prescription.setTime(time);
				prescription.setLeftMyopiaDegree(leftMyopiaDegree);
				prescription.setRightMyopiaDegree(rightMyopiaDegree);
				prescription.setLeftAstigmiaDegree(leftAstigmiaDegree);
				prescription.setRightAstigmiaDegree(rightAstigmiaDegree);
				prescription.setLeftAstigmiaDirection(leftAstigmiaDirection);
				prescription.setRightAstigmiaDirection(rightAstigmiaDirection);
				prescription.setPupillaryDistance(pupillaryDistance);
				prescription.setPupillaryDistanceNear(pupillaryDistanceNear);
				prescription.setLeftNv(leftNv);
				prescription.setRightNv(rightNv);
				prescription.setLeftCorrect(leftCorrect);
				prescription.setRightCorrect(rightCorrect);
				prescription.setDescription(description);
				prescription.setPlace(place);
				prescription.setOptometrist(optometrist);
				prescription.setOptometryTime(optometryTime);
				
			} else if(dataObject.has("status")){
				// status is consulted only when data is absent. If both are missing, the method
				// returns 0.
				status = dataObject.getInt("status");
			} else{
				status = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/*
	 *  数据: 处方列表
	 *  函数: getPrescriptionList()
	 */
	public static List<PrescriptionModel> getPrescriptionList(String data) {
		// List entries carry only part of the prescription: near pupillary distance, nv, correct,
		// description and optometrist data are not read. Each entry adds a thumb image address.
		List<PrescriptionModel> prescriptionList = new ArrayList<PrescriptionModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONArray prescriptionListArray = new JSONArray(jsondata.getString("data"));
			
			for (int i = 0; i < prescriptionListArray.length(); i++) {
				JSONObject prescriptionObject = (JSONObject) prescriptionListArray.opt(i);
				PrescriptionModel prescription = new PrescriptionModel();
				
				// 变量
				int id = 0;
				String phone = "";
				int time = 0;
				String leftMyopiaDegree = "";
				String rightMyopiaDegree = "";
				String leftAstigmiaDegree = "";
				String rightAstigmiaDegree = "";
				String leftAstigmiaDirection = "";
				String rightAstigmiaDirection = "";
				String pupillaryDistance = "";
				String thumb = "";
				
				// 获取数据
				if (prescriptionObject.has("id")) {
					id = prescriptionObject.getInt("id");
				}
				if (prescriptionObject.has("phone")) {
					phone = prescriptionObject.getString("phone");
				}
				if (prescriptionObject.has("time")) {
					time = prescriptionObject.getInt("time");
				}
				if (prescriptionObject.has("left_myopia_degree")) {
					leftMyopiaDegree = prescriptionObject.getString("left_myopia_degree");
				}
				if (prescriptionObject.has("right_myopia_degree")) {
					rightMyopiaDegree = prescriptionObject.getString("right_myopia_degree");
				}
				if (prescriptionObject.has("left_astigmia_degree")) {
					leftAstigmiaDegree = prescriptionObject.getString("left_astigmia_degree");
				}
				if (prescriptionObject.has("right_astigmia_degree")) {
					rightAstigmiaDegree = prescriptionObject.getString("right_astigmia_degree");
				}
				if (prescriptionObject.has("left_astigmia_direction")) {
					leftAstigmiaDirection = prescriptionObject.getString("left_astigmia_direction");
				}
				if (prescriptionObject.has("right_astigmia_direction")) {
					rightAstigmiaDirection = prescriptionObject.getString("right_astigmia_direction");
				}
				if (prescriptionObject.has("pupillary_distance")) {
					pupillaryDistance = prescriptionObject.getString("pupillary_distance");
				}
				if (prescriptionObject.has("thumb")) {
					// thumb always gets the host prefix, with no http check and no trans, unlike
					// photos elsewhere. A missing thumb stays empty instead of becoming the bare
					// host.
					thumb = "http://apps.optics.example"+prescriptionObject.getString("thumb");
				}
				
				// 数据设置
				prescription.setId(id);
				prescription.setPhone(phone);
				prescription.setTime(time);
				prescription.setLeftMyopiaDegree(leftMyopiaDegree);
				prescription.setRightMyopiaDegree(rightMyopiaDegree);
				prescription.setLeftAstigmiaDegree(leftAstigmiaDegree);
				prescription.setRightAstigmiaDegree(rightAstigmiaDegree);
				prescription.setLeftAstigmiaDirection(leftAstigmiaDirection);
				prescription.setRightAstigmiaDirection(rightAstigmiaDirection);
				prescription.setPupillaryDistance(pupillaryDistance);
				prescription.setThumb(thumb);
				
				// 数据存入链表
				prescriptionList.add(prescription);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prescriptionList;
	}
	
	/*
	 *  数据: 上传结果
	 *  函数: getUploadReturn()
	 */
	public static int getUploadReturn(String data, StringBuilder msg) {
		// 400 is the default code. It is returned for null input, for input that does not parse,
		// and when the code key is missing.
		int code = 400;
		// Null input adds the text error to msg and skips parsing altogether.
		if(data == null){
			msg.append("error");
		} else {
			try {
				JSONObject dataObject = new JSONObject(data);
				
				if (dataObject.has("code")) {
					code = dataObject.getInt("code");
				}
				
				if (dataObject.has("errormsg")) {
					// errormsg is appended, so msg keeps any text the caller put in it before.
					// When the key is missing, msg gets nothing from this method.
					msg.append(dataObject.getString("errormsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;
	}
	
	/*
	 *  数据: 评论列表
	 *  函数: getCommentList()
	 */
	public static List<CommentModel> getCommentList(String data) {
		// Reads the data array of comments. Every field is kept as text, including score and time,
		// so any numeric use is left to the code that reads the model.
		List<CommentModel> commentList = new ArrayList<CommentModel>();
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONArray commentListArray = new JSONArray(jsondata.getString("data"));
			
			for (int i = 0; i < commentListArray.length(); i++) {
				JSONObject commentObject = (JSONObject) commentListArray.opt(i);
				CommentModel comment = new CommentModel();
				
				// 变量
				String id = "";
				String shopid = "";
				String bookingid = "";
				String phone = "";
				String score = "";
				String content = "";
				String time = "";
				
				// 获取数据
				if (commentObject.has("id")) {
					id = commentObject.getString("id");
				}
				if (commentObject.has("shopid")) {
					shopid = commentObject.getString("shopid");
				}
				if (commentObject.has("bookingid")) {
					bookingid = commentObject.getString("bookingid");
				}
				if (commentObject.has("phone")) {
					phone = commentObject.getString("phone");
				}
				if (commentObject.has("score")) {
					score = commentObject.getString("score");
				}
				if (commentObject.has("content")) {
					content = commentObject.getString("content");
				}
				if (commentObject.has("time")) {
					time = commentObject.getString("time");
				}
				
				// 数据设置
				comment.setId(id);
				comment.setShopId(shopid);
				comment.setBookingId(bookingid);
				comment.setPhone(phone);
				comment.setScore(score);
				comment.setContent(content);
				comment.setTime(time);
				
				// 数据存入链表
				commentList.add(comment);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentList;
	}
	
	/*
	 *  数据: 评论数
	 *  函数: getCommentCount()
	 */
	public static String getCommentCount(String data) {
		// The count is returned as text, not as a number. It is empty when the key is missing or
		// the input does not parse.
		String msg = "";
		try {
			JSONObject dataObject = new JSONObject(data);
			
			if (dataObject.has("comment_count")) {
				msg = dataObject.getString("comment_count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/*
	 *  数据: 微信支付
	 *  函数: getWeixinPay()
	 */
	public static WeixinPayModel getWeixinPay(String data) {
		// Reads payment parameters from the nested data object and keeps all of them as strings,
		// timestamp included. The partnerid key fills mchId and the package key fills
		// packageValue.
		WeixinPayModel pay = new WeixinPayModel();
		try {
			JSONObject payObject = new JSONObject(data);
			// data is parsed again from its text form. If it is missing, the exception skips every
			// setter, and the model is returned with no fields set.
			JSONObject payObject1 = new JSONObject(payObject.getString("data"));
			
			// 变量
			String appId = "";
			String mchId = "";
			String prepayId = "";
			String packageValue = "";
			String nonceStr = "";
			String timeStamp = "";
			String sign = "";
			
			// 获取数据
			if (payObject1.has("appid")) {
				appId = payObject1.getString("appid");
			}
			if (payObject1.has("partnerid")) {
				mchId = payObject1.getString("partnerid");
			}
			if (payObject1.has("prepayid")) {
				prepayId = payObject1.getString("prepayid");
			}
			if (payObject1.has("package")) {
				packageValue = payObject1.getString("package");
			}
			if (payObject1.has("noncestr")) {
				nonceStr = payObject1.getString("noncestr");
			}
			if (payObject1.has("timestamp")) {
				timeStamp = payObject1.getString("timestamp");
			}
			if (payObject1.has("sign")) {
				sign = payObject1.getString("sign");
			}
			
			// 数据设置
			pay.setAppId(appId);
			pay.setMchId(mchId);
			pay.setPrepayId(prepayId);
			pay.setPackageValue(packageValue);
			pay.setNonceStr(nonceStr);
			pay.setTimeStamp(timeStamp);
			pay.setSign(sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pay;
	}
}
