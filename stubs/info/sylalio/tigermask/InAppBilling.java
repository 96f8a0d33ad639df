/*
 * Each purchase call ignores the product ID and returns false.
 */
package info.sylalio.tigermask;

/**
 * スタンドイン: ストアのアプリ内課金サービスの代わり。ここでは買えないので、常に未購入と答える。
 *
 */
public class InAppBilling {
	public static boolean purchase(String productId) {
		return false;
	}
}
