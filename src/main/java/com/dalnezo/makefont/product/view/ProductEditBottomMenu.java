/*
 * Bottom toolbar for editing a product section. It inflates its layout, sends every button click
 * through onClick, and keeps local copies of size, bold and alignment that decide which icons
 * show. Call bindSection and then refresh before any size, bold, align or color click: those
 * clicks read currentSection and call editMenuOptionListener without a null check. Size, bold and
 * align clicks cycle the local value, redraw the icon and report the new value to
 * EditMenuListener. Template, font, color and keyboard clicks only move the highlight. Every click
 * is then passed on to the optional plain click listener.
 */
package com.dalnezo.makefont.product.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.ProductSection;
import com.dalnezo.makefont.commutil.ScreenUtil;

/**
 * 作品编辑界面底部菜单
 */
public class ProductEditBottomMenu extends FrameLayout implements View.OnClickListener {

	/**
	 * Callbacks fire only after the menu has already updated its own icon and local state. Each
	 * one receives the section and EditText last given to bindSection.
	 */
	public interface EditMenuListener {
		/**
		 * 字体大小变化时
		 */
		public void onTextSizeChanged(ProductSection section, EditText editText, float fontSize);

		/**
		 * 字体加粗/减粗时
		 */
		public void onTextBoldChanged(ProductSection section, EditText editText, boolean fontBold);

		/**
		 * 改变文字对其方式
		 */
		public void onTextAlignChanged(ProductSection section, EditText editText, int alignType);

		/**
		 * 准备改变字体颜色
		 */
		public void onColorMenuSelected(ProductSection section, EditText editText);
	}

	private ImageView templateIcon;// 模板按钮图标
	private ImageView fontIcon;// 字体按钮图标
	private ImageView sizeIcon;// 字体大小按钮图标
	private ImageView boldIcon;// 字体加粗/减粗按钮图标
	private ImageView alignIcon;// 字体对其方式按钮图标
	private ImageView colorIcon;// 字体颜色按钮图标
	private ImageView keyboardIcon;// 键盘按钮图标
	/**
	 * Kept as a field so performKeyboardHideClick can click it from code. Its click clears the
	 * highlight from all four selectable icons.
	 */
	private View keyboardHideView;// 键盘隐藏按钮

	private EditMenuListener editMenuOptionListener; // 编辑菜单监听器
	/**
	 * Optional. It receives every click, including the add-image button, which the menu does not
	 * handle itself.
	 */
	private View.OnClickListener menuButtonClickListener; // 菜单按钮点击监听器

	/**
	 * Its section type picks the size cycle in switchTextSize and setTextSize. applyStyle reads
	 * its stored size, bold flag and alignment.
	 */
	private ProductSection currentSection; // 当前编辑的section
	private EditText editText; // 当前输入文本框

	/**
	 * A click moves left to center to right, then back to left (0 → 2 → 1 → 0).
	 */
	private int textAlign = 0; // 对齐方式：0 左，1 右，2 居中
	private boolean isBold; // 是否加粗
	/**
	 * The starting value 1 is in no size table. A size click before refresh therefore logs an
	 * error, keeps 1 and reports 1 to the listener.
	 */
	private float textSize = 1; // 字体大小

	public ProductEditBottomMenu(Context context) {
		this(context, null);
	}

	public ProductEditBottomMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductEditBottomMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * 设置菜单按钮点击监听器
	 */
	public void setOnMenuButtonClickListener(OnClickListener menuButtonClickListener) {
		this.menuButtonClickListener = menuButtonClickListener;
	}

	/**
	 * 设置编辑菜单监听器
	 */
	public void setOnEditMenuOptionListener(EditMenuListener editMenuOptionListener) {
		this.editMenuOptionListener = editMenuOptionListener;
	}

	/**
	 * 绑定当前编辑的section
	 */
	public void bindSection(ProductSection section, EditText editText) {
		// Only stores the references. The icons keep their old state until refresh is called.
		this.currentSection = section;
		this.editText = editText;
	}

	/**
	 * 刷新菜单状态
	 * 
	 * @param refreshKeyboard
	 *            是否刷新键盘状态
	 */
	public void refresh(boolean refreshKeyboard) {
		// Copies the section's style into local state and icons without calling EditMenuListener,
		// so syncing never counts as a user change.
		applyStyle();
		if (refreshKeyboard) {
			selectKeyboardButton();
		}
	}

	/**
	 * 模仿点击键盘隐藏按钮
	 */
	public void performKeyboardHideClick() {
		// performClick runs onClick, so it clears the highlights and also forwards the click to
		// menuButtonClickListener.
		this.keyboardHideView.performClick();
	}

	/**
	 * 选中键盘显示按钮
	 */
	private void selectKeyboardButton() {
		selectButton(keyboardIcon);
	}

	/**
	 * 应用当前section的样式
	 */
	private void applyStyle() {
		// The size must exactly match one of the four values for the section type, or the icon
		// stays as it was. The value is stored either way.
		setTextSize(currentSection.getFontSize());
		// Any value other than 1 counts as not bold.
		setTextBold(currentSection.getIsBold() == 1);
		setTextAlign(currentSection.getAlignType());
	}

	@SuppressLint("SwitchIntDef")
	private void switchTextSize() {
		// Each section type 1 to 3 has its own loop of four sizes. Type 2, for example, goes 16 →
		// 18 → 20 → 22 → 16. For any other type the size stays the same, but the listener is still
		// called with it.
		switch (currentSection.getSectionType()) {
			case 1:
				// The comparison is exact on floats, so a stored size such as 28.5 matches
				// nothing: it is logged and left as it is.
				if (textSize == 28.0F) {
					textSize = 32.0F;
				} else if (textSize == 32.0F) {
					textSize = 34.0F;
				} else if (textSize == 34.0F) {
					textSize = 36.0F;
				} else if (textSize == 36.0F) {
					textSize = 28.0F;
				} else {
					Log.e("cyl", "NoteEditBottomMenu switchTextSize 没有找到这个字号");
				}
				break;

			case 2:
				if (textSize == 16.0F) {
					textSize = 18.0F;
				} else if (textSize == 18.0F) {
					textSize = 20.0F;
				} else if (textSize == 20.0F) {
					textSize = 22.0F;
				} else if (textSize == 22.0F) {
					textSize = 16.0F;
				} else {
					Log.e("cyl", "NoteEditBottomMenu switchTextSize 没有找到这个字号");
				}
				break;

			case 3:
				if (textSize == 22.0F) {
					textSize = 24.0F;
				} else if (textSize == 24.0F) {
					textSize = 28.0F;
				} else if (textSize == 28.0F) {
					textSize = 32.0F;
				} else if (textSize == 32.0F) {
					textSize = 22.0F;
				} else {
					Log.e("cyl", "NoteEditBottomMenu switchTextSize 没有找到这个字号");
				}
				break;

			default:
				break;
		}

		setTextSize(textSize);
		editMenuOptionListener.onTextSizeChanged(currentSection, editText, textSize);
	}

	@SuppressLint("SwitchIntDef")
	private void setTextSize(float size) {
		// Stored before the table lookup, so an unmatched size is still kept and later cycled
		// from.
		this.textSize = size;

		// Icons 1 to 4 mark the size's position in its type's loop, not the size itself. For
		// example, 22 shows size4 for type 2 but size1 for type 3.
		switch (currentSection.getSectionType()) {
			case 1:
				if (size == 28.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size1);
				} else if (size == 32.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size2);
				} else if (size == 34.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size3);
				} else if (size == 36.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size4);
				} else {
					Log.e("cyl", "NoteEditBottomMenu switchTextSize 没有找到这个字号");
				}
				break;

			case 2:
				if (size == 16.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size1);
				} else if (size == 18.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size2);
				} else if (size == 20.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size3);
				} else if (size == 22.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size4);
				} else {
					Log.e("cyl", "NoteEditBottomMenu switchTextSize 没有找到这个字号");
				}
				break;

			case 3:
				if (size == 22.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size1);
				} else if (size == 24.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size2);
				} else if (size == 28.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size3);
				} else if (size == 32.0F) {
					sizeIcon.setBackgroundResource(R.drawable.product_edit_text_size4);
				} else {
					Log.e("cyl", "NoteEditBottomMenu switchTextSize 没有找到这个字号");
				}
				break;

			default:
				break;
		}
	}

	private void toggleBold() {
		// Flips the local flag instead of reading the section, so it depends on refresh having
		// synced the flag first.
		isBold = !isBold;
		setTextBold(isBold);
		editMenuOptionListener.onTextBoldChanged(currentSection, editText, isBold);
	}

	private void setTextBold(boolean isBold) {
		this.isBold = isBold;
		if (isBold) {
			boldIcon.setBackgroundResource(R.drawable.product_edit_text_bold_selected);
		} else {
			boldIcon.setBackgroundResource(R.drawable.product_edit_text_bold_normal);
		}
	}

	private void switchTextAlign() {
		// A value outside 0 to 2 is left unchanged, but it is still reported to the listener.
		switch (textAlign) {

			case 0:
				textAlign = 2;
				break;

			case 2:
				textAlign = 1;
				break;

			case 1:
				textAlign = 0;
				break;

			default:
				break;
		}

		setTextAlign(textAlign);
		editMenuOptionListener.onTextAlignChanged(currentSection, editText, textAlign);
	}

	private void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
		// Unknown values leave the align icon as it was.
		switch (textAlign) {
			case 0:
				alignIcon.setBackgroundResource(R.drawable.product_edit_text_align_left);
				break;

			case 2:
				alignIcon.setBackgroundResource(R.drawable.product_edit_text_align_center);
				break;

			case 1:
				alignIcon.setBackgroundResource(R.drawable.product_edit_text_align_right);
				break;

			default:
				break;
		}
	}

	/**
	 * 选中菜单中的其中一个按钮
	 */
	private void selectButton(ImageView v) {
		// Resets the four mutually exclusive icons first, so at most one of them stays
		// highlighted. A null argument leaves all four normal. The size, bold and align icons show
		// state and are not touched here.
		templateIcon.setBackgroundResource(R.drawable.product_edit_template_normal);
		fontIcon.setBackgroundResource(R.drawable.product_edit_text_font_normal);
		colorIcon.setBackgroundResource(R.drawable.product_edit_text_color_normal);
		keyboardIcon.setBackgroundResource(R.drawable.product_edit_keyboard_normal);
		if (v != null) {
			if (v == templateIcon) {
				templateIcon.setBackgroundResource(R.drawable.product_edit_template_selected);
			} else if (v == fontIcon) {
				fontIcon.setBackgroundResource(R.drawable.product_edit_text_font_selected);
			} else if (v == colorIcon) {
				colorIcon.setBackgroundResource(R.drawable.product_edit_text_color_selected);
			} else if (v == keyboardIcon) {
				keyboardIcon.setBackgroundResource(R.drawable.product_edit_keyboard_selected);
			}
		}
	}

	/**
	 * 初始化菜单界面
	 */
	private void initViews(Context context) {
		// Inflating with this view as root attaches the layout's children straight to this
		// FrameLayout.
		LayoutInflater.from(context).inflate(R.layout.product_edit_bottom_menu, this);

		// Click handlers go on the container views, while the icon fields below come from separate
		// `_iv` ids inside them.
		findViewById(R.id.activity_note_edit_bottom_menu_note_template).setOnClickListener(this);
		findViewById(R.id.activity_note_edit_bottom_menu_text_font).setOnClickListener(this);
		findViewById(R.id.activity_note_edit_bottom_menu_text_size).setOnClickListener(this);
		findViewById(R.id.activity_note_edit_bottom_menu_text_bold).setOnClickListener(this);
		findViewById(R.id.activity_note_edit_bottom_menu_text_align).setOnClickListener(this);
		findViewById(R.id.activity_note_edit_bottom_menu_text_color).setOnClickListener(this);
		findViewById(R.id.activity_note_edit_bottom_menu_add_image).setOnClickListener(this);
		findViewById(R.id.activity_note_edit_bottom_menu_keyboard_show).setOnClickListener(this);
		keyboardHideView = findViewById(R.id.activity_note_edit_bottom_menu_keyboard_hide);
		keyboardHideView.setOnClickListener(this);

		templateIcon = (ImageView) findViewById(R.id.activity_note_edit_bottom_menu_note_template_iv);
		fontIcon = (ImageView) findViewById(R.id.activity_note_edit_bottom_menu_text_font_iv);
		sizeIcon = (ImageView) findViewById(R.id.activity_note_edit_bottom_menu_text_size_iv);
		boldIcon = (ImageView) findViewById(R.id.activity_note_edit_bottom_menu_text_bold_iv);
		alignIcon = (ImageView) findViewById(R.id.activity_note_edit_bottom_menu_text_align_iv);
		colorIcon = (ImageView) findViewById(R.id.activity_note_edit_bottom_menu_text_color_iv);
		keyboardIcon = (ImageView) findViewById(R.id.activity_note_edit_bottom_menu_keyboard_show_iv);

		// 添加分割线
		View line = new View(context);
		line.setBackgroundResource(R.color.grey_d6d6d6);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.height = ScreenUtil.dpToPx(0.5F);
		addView(line, -1, lp);
	}

	@Override
	public void onClick(View v) {
		// The add-image id and unknown ids fall through to default and are only forwarded.
		switch (v.getId()) {
			case R.id.activity_note_edit_bottom_menu_note_template: // 模板
				selectButton(templateIcon);
				break;

			case R.id.activity_note_edit_bottom_menu_text_font: // 字体
				selectButton(fontIcon);
				break;

			case R.id.activity_note_edit_bottom_menu_text_size: // 字号
				switchTextSize();
				break;

			case R.id.activity_note_edit_bottom_menu_text_bold: // 加粗
				toggleBold();
				break;

			case R.id.activity_note_edit_bottom_menu_text_align: // 对齐方式
				switchTextAlign();
				break;

			case R.id.activity_note_edit_bottom_menu_text_color: // 颜色
				selectButton(colorIcon);
				// The only selection button that also tells EditMenuListener, which lets the host
				// open its color UI.
				editMenuOptionListener.onColorMenuSelected(currentSection, editText);
				break;

			case R.id.activity_note_edit_bottom_menu_keyboard_show: // 显示键盘
				selectButton(keyboardIcon);
				break;

			case R.id.activity_note_edit_bottom_menu_keyboard_hide: // 隐藏键盘
				selectButton(null);
				break;

			default:
				break;
		}

		// Forwarded after the internal handling, so the outer listener already sees the updated
		// icons and state.
		if (menuButtonClickListener != null) {
			menuButtonClickListener.onClick(v);
		}
	}
}
