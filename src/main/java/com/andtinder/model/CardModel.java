/*
 * Holds one feed card's values and carries them between activities as a Parcelable. The
 * constructor takes every field in one fixed order, writeToParcel writes them in that order, and
 * CREATOR reads them back in that order straight into the constructor, so all three must stay
 * aligned field for field.
 */
package com.andtinder.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One feed card, as the lists build it for the card stack and hand it to the detail screen
 * (Parcelable, under "photoData"). Image and avatar paths arrive already resolved against domain.
 */
public class CardModel implements Parcelable {

	private String title;
	private String nickname;
	private int id;
	private int userId;
	private int readNum;
	private int likeNum;
	private String distance;
	private String publishTime;
	private String description;
	private String avatar;
	private String image;
	private int ownerId;
	private int toUserId;
	private String toNickname;
	private int source;
	private String domain;
	/**
	 * FeedDetailActivity shows the card's image only when this is 0 and hides the image view
	 * otherwise.
	 */
	private int type;
	private int replyNum;
	private int hotter;
	/**
	 * 0 means the author is shown; any other value makes FeedDetailActivity show a placeholder
	 * nickname and the default avatar.
	 */
	private int is_anonymous;

	/**
	 * The parameter order is the order createFromParcel reads, so adding or moving a field means
	 * changing writeToParcel and createFromParcel at the same position.
	 */
	public CardModel(String title, String nickname, int id, int userId, int readNum, int likeNum,
			String distance, String publishTime, String description, String avatar, String image,
			int ownerId, int toUserId, String toNickname, int source, String domain, int type,
			int replyNum, int hotter, int is_anonymous) {
		this.title = title;
		this.nickname = nickname;
		this.id = id;
		this.userId = userId;
		this.readNum = readNum;
		this.likeNum = likeNum;
		this.distance = distance;
		this.publishTime = publishTime;
		this.description = description;
		this.avatar = avatar;
		this.image = image;
		this.ownerId = ownerId;
		this.toUserId = toUserId;
		this.toNickname = toNickname;
		this.source = source;
		this.domain = domain;
		this.type = type;
		this.replyNum = replyNum;
		this.hotter = hotter;
		this.is_anonymous = is_anonymous;
	}

	public String getTitle() {
		return title;
	}
	public String getNickname() {
		return nickname;
	}
	public int getId() {
		return id;
	}
	public int getUserId() {
		return userId;
	}
	public int getLikeNum() {
		return likeNum;
	}
	public String getDistance() {
		return distance;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public String getDescription() {
		return description;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getImage() {
		return image;
	}
	public int getSource() {
		return source;
	}
	public String getDomain() {
		return domain;
	}
	public int getType() {
		return type;
	}
	public int getReplyNum() {
		return replyNum;
	}
	public int getHotter() {
		return hotter;
	}
	public int getIs_anonymous() {
		return is_anonymous;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel layout: each string or int here must match the read of the
		// same position in createFromParcel, or every later value lands in the wrong field.
		dest.writeString(title);
		dest.writeString(nickname);
		dest.writeInt(id);
		dest.writeInt(userId);
		dest.writeInt(readNum);
		dest.writeInt(likeNum);
		dest.writeString(distance);
		dest.writeString(publishTime);
		dest.writeString(description);
		dest.writeString(avatar);
		dest.writeString(image);
		dest.writeInt(ownerId);
		dest.writeInt(toUserId);
		dest.writeString(toNickname);
		dest.writeInt(source);
		dest.writeString(domain);
		dest.writeInt(type);
		dest.writeInt(replyNum);
		dest.writeInt(hotter);
		dest.writeInt(is_anonymous);
	}

	public static final Parcelable.Creator<CardModel> CREATOR = new Parcelable.Creator<CardModel>() {
		@Override
		public CardModel createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads take the values in the order
			// writeToParcel wrote them, each one going to the constructor parameter at the same
			// position.
			return new CardModel(in.readString(), in.readString(), in.readInt(), in.readInt(),
					in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(),
					in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt(),
					in.readInt());
		}

		@Override
		public CardModel[] newArray(int size) {
			// Required by the Parcelable contract; the array's entries start as null.
			return new CardModel[size];
		}
	};
}
