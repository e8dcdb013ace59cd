// Stand-in for the Umeng social SDK: anything that can be handed to UMSocialService.setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
