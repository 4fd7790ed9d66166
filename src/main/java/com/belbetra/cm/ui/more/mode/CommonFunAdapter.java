/*
 * Adapts a list of CldFunctionsItem entries into grid or list cells showing an icon, a name, a
 * red-dot badge and, in the default style, a status icon. The type field picks the style. When it
 * is 1, cells use m_type_item_layout and getCount adds one trailing "more" cell after the list.
 * Any other value uses f29_item_layout, whose status icon is driven by Bluetooth and Wi-Fi state
 * for certain ids. Each getView call fills its cell from mList by position: initImageData chooses
 * between a remote icon URL and a bundled drawable keyed by the item's numeric id, and
 * checkShowRed toggles the badge. mList is public and is read on every call, so changes to it show
 * up on the next redraw.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.navi.util.CldRedApi;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.config.parse.ProtGetConfig.ProtConfigItem.ProtItem.CldFunctionsItem;
import com.belbetra.utils.CldNumber;
import com.belbetra.wifiap.WifiApOp;

import java.util.List;

public class CommonFunAdapter extends BaseAdapter {
	
	/**
	 * 1 selects the compact style with the extra "more" cell; the two-argument constructor leaves
	 * it 0, the default style.
	 */
	private int type = 0;
	public List<CldFunctionsItem> mList;
	Context context;
	public CommonFunAdapter(Context context, List<CldFunctionsItem> list) {
		this.mList = list;
		this.context = context;
	}
	
	public CommonFunAdapter(Context context, List<CldFunctionsItem> list, int type) {
		this.mList = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
			// With type 1 the last position, mList.size(), is the synthetic "more" cell. For
			// example, 5 items give 6 cells, and position 5 is "more".
			if (type == 1) {
				return mList.size() + 1;
			}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, and getItemId always returns 0, so items are looked up through
		// mList by position and the "more" cell has no backing item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh view. Visibility set on an
		// earlier view therefore never carries over, and each cell starts from its layout's
		// defaults.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f29_item_layout, null);

		if (type == 1) {
			// Type 1 replaces the view inflated above with the compact layout.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_type_item_layout, null);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CldModeUtils.dip2px(82.0f));
			} else {
				params.height = CldModeUtils.dip2px(82.0f);
			}
		}
		
		ImageView imageView = (ImageView) view.findViewById(R.id.f29_item_image);
		final ImageView sateImageView = (ImageView) view.findViewById(R.id.state_img);
		final ImageView newImageView = (ImageView) view.findViewById(R.id.new_hot);
		TextView text = (TextView) view.findViewById(R.id.f29_item_tv);
		// This position is reachable only when type is 1, because getCount returns mList.size()
		// for other types.
		if(position == mList.size()) {
			// A throwaway item with id "-1000" reaches the branch of initImageData that sets the
			// "more" drawable in the compact style; its name and icon fields are not read there.
			CldFunctionsItem ite = new CldFunctionsItem();
		    initImageData(ite, "-1000", imageView);
		    text.setText("更多");
		    
            // The listener shows or hides the badge from CldRedApi's result; the badge uses the
            // same drawable and FIT_XY scaling as checkShowRed.
            CldRedApi.getInstance().isShowMRed(new CldRedApi.ICldShowRedListenter() {
                @Override
                public void isShow(boolean isShow) {
                    if (isShow) {
                        newImageView.setImageDrawable(HFModesManager.getDrawable(40900)); 
                        newImageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                        newImageView.setVisibility(View.VISIBLE);
                    }else {
                        newImageView.setVisibility(View.GONE);
                    }
                }
            });
		} else {
		    initImageData(mList.get(position), mList.get(position).id, imageView);
		    text.setText(mList.get(position).name);
		    
		    checkShowRed(position, newImageView);
		    
		    // Status icons appear only in the default style. For ids 12, 16 and 17 the icon gets
		    // drawable 47800. For 12 it is visible when Bluetooth reports an on state or a
		    // connection, and for 17 when WifiApOp reports a connection. For 16 visibility is not
		    // changed here, so it keeps the layout's default. All other ids hide the icon.
		    if (type != 1) {
		    	int id = CldNumber.parseInt(mList.get(position).id);
		        if (12 == id || 16 == id|| 17 == id) {
		    	Drawable drawable = HFModesManager.getDrawable(47800);//设置状态图标
		            if (null != drawable)
		                sateImageView.setImageDrawable(drawable);
		            
		            if (12 == id) {
		            	int statVisblServer = (CldBluetoothApi.getBltState() || CldBluetoothApi.isConnect()) ? View.VISIBLE : View.GONE;
		            	sateImageView.setVisibility(statVisblServer);
		            } else if (17 == id) {
		                sateImageView.setVisibility(WifiApOp.isConnected() ? View.VISIBLE : View.GONE);
		            }
		        } else {
		        	sateImageView.setVisibility(View.GONE);
		        }
		        if (22 == id) {
		        	sateImageView.setVisibility(View.GONE);
		        }
                if (21 == id) {
                    sateImageView.setVisibility(View.GONE);
                }
		    }
		}
		return view;
	}

	/**
	 * The id is parsed with CldNumber.parseInt. For most listed ids the default style loads
	 * ite.icon, and type 1 loads ite.sicon, when that field is non-empty; otherwise a bundled
	 * drawable is set as the background. For example, id 3 in type 1 with an empty sicon gets
	 * me_favorite_icon. Id 1 always uses drawable 47660 and ignores both URL fields. Remote icons
	 * go into the image content, while fallbacks go into the background.
	 */
	private void initImageData(CldFunctionsItem ite, String id, ImageView imageView) {
	    int mId = CldNumber.parseInt(id);
		if (1 == mId) {
			// No URL is consulted for this id, in either style.
			imageView.setImageDrawable(HFModesManager.getDrawable(47660));
		} else if (2 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
			    	imageView.setBackgroundResource(R.drawable.lixianditu);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_lixianditu_icon);
				}
			}
		} else if (3 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.shoucangjia);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_favorite_icon);
				}
			}
		} else if (4 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.changyongdidian);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_changyongdidian_icon);
				}
			}
		} else if (5 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.jieban);
				}
				
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_jieban_icon);
				}
			}
		} else if (6 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.chejishengji);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_chejishengji_icon);
				}
			}
		} else if (7 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.qichebaojia);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_qichebaojia_icon);
				}
			}
		} else if (8 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.weizhangchaxun);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_weizhangchaxun_icon);
				}
			}
		} else if (9 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.dianzigou);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_dianzigou_icon);
				}
			}
		} else if (11 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.kanlukuang);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_kanlukuang_icon);
				}
			}
		} else if (12 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.lanyahulian);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_lanyahulian_icon);
				}
			}
		} else if (13 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.qichejiuyuan);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_qichejiuyuan_icon);
				}
			}
		} else if (14 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.chuxingfuwu);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_chexianjisuan_icon);
				}
			}

		} else if (15 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.chexianjisuan);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_chexianjisuan_icon);
				}
			}
		} else if (16 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.daohangjizuo);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					// This id uses the same bundled drawable in both styles, as do ids 22 and 19
					// below.
					imageView.setBackgroundResource(R.drawable.daohangjizuo);
				}
					
			}
		} else if (17 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.wuxianrelian);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_wuxianrelian_icon);
				}
					
			}
		} else if (18 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.gognxiang);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_gongxiangditu_icon);
				}
					
			}
		} else if (20 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.huochecanshu);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_huochecanshu_icon);
				}
					
			}
		} else if (22 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.butingchefuwu);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.butingchefuwu);
				}
					
			}
		} else if (19 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.youhuijiayou);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.youhuijiayou);
				}
					
			}
		} else if (21 == mId) {
			if (type != 1) {
				if (!TextUtils.isEmpty(ite.icon)) {
					CldHttpClient.loadImageView(ite.icon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.shouquanchache);
				}
			} else {
				if (!TextUtils.isEmpty(ite.sicon)) {
					CldHttpClient.loadImageView(ite.sicon, imageView, null, null);
				}
				else {
					imageView.setBackgroundResource(R.drawable.me_shouquanchache_icon);
				}
			}
		} else if (-1000 == mId) {
			// In the default style this branch sets no image at all.
			if (type == 1) {
				imageView.setBackgroundResource(R.drawable.me_more);
			}
		} else {
			// Any id without its own branch, such as 10 or an unparsable value, loads ite.icon in
			// both styles with no bundled fallback.
			CldHttpClient.loadImageView(ite.icon, imageView, null, null);
		}
	}

	/**
	 * Sets the badge drawable and scaling first, then sets visibility from a CldRedApi check
	 * chosen by id: 14, 5, 12, 6 and 2 each consult their own check, and every other id hides the
	 * badge. The ids are compared as exact strings, so "05" does not match the way
	 * CldNumber.parseInt would match it in getView.
	 */
	private void checkShowRed(int position, ImageView iView) {
        iView.setImageDrawable(HFModesManager.getDrawable(40900)); 
        iView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        if ("14".equals(mList.get(position).id)) {
        	if (CldRedApi.getInstance().checkDidi()) {
        		iView.setVisibility(View.VISIBLE);
            }else {
                iView.setVisibility(View.GONE);
            }
        }else if("5".equals(mList.get(position).id)){
        	if (CldRedApi.getInstance().checkTravelTeam()) {
        		iView.setVisibility(View.VISIBLE);
            }else {
                iView.setVisibility(View.GONE);
            }
        } else if ("12".equals(mList.get(position).id)) {
        	
        	if (CldRedApi.getInstance().checkJVUpdate()) {
        		iView.setVisibility(View.VISIBLE);
            }else {
                iView.setVisibility(View.GONE);
            }
        } else if ("6".equals(mList.get(position).id)) {
        	if (CldRedApi.getInstance().checkCarUpdate()) {
        		iView.setVisibility(View.VISIBLE);
            }else {
                iView.setVisibility(View.GONE);
            }
        } else if ("2".equals(mList.get(position).id)) {
        	if (CldRedApi.getInstance().checkMap()) {
        		iView.setVisibility(View.VISIBLE);
            }else {
                iView.setVisibility(View.GONE);
            }
        } else {
        	iView.setVisibility(View.GONE);
        }
		
	}// end checkShowRed


	
}
