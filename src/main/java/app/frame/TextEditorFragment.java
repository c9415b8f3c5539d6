/*
 * A fragment that edits a text sticker's content, text color, optional background color and
 * typeface, then hands the result to the hosting frame activity, which is chosen by the static
 * frameType string. Created through newInstance with an edit flag, it either loads the host's
 * current style or starts with white text and no background. A color row, a two-column font grid
 * and the soft keyboard share the lower area: a keyboard listener hides the font panel when the
 * keyboard opens, and the inner adapters write the chosen color index and typeface back into this
 * fragment's fields for the ok handler.
 */
package app.frame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrera.photoframe.DualFrameActivity;
import com.ixrera.photoframe.GardenFrameApplication;
import com.ixrera.photoframe.OnlineTTF;
import com.ixrera.photoframe.R;
import com.ixrera.photoframe.SingleFrameActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class TextEditorFragment extends Fragment implements View.OnClickListener {

    /**
     * 颜色列表
     */
    private RecyclerView colorList;

    /**
     * 字体适配器
     */
    private FontAdapter fontAdapter;

    /**
     * 颜色适配器
     */
    private ColorAdapter colorAdapter;
    /**
     * 字体图片按钮
     */
    private ImageView fontButton;
    /**
     * Toggles whether the text gets a filled background; its icon switches between the background
     * and backgound_bn drawables to show the current state.
     */
    private ImageView backgroundButton;


    /**
     * 颜色图片按钮
     */
    private ImageView colorButton;

    /**
     * 字体列表
     */
    private ArrayList fonts;
    /**
     * A two-column grid of fonts, filled when the font button is pressed.
     */
    private RecyclerView fontList;

    /**
     * 输入框
     */
    private EditText textInput;
    /**
     * 键盘面板
     */
    private RelativeLayout panel;

    /**
     * 键盘是否显示
     */
    private boolean panelVisible = false;

    /**
     * 前景色
     */
    private int textColor=0;
    /**
     * 背景色
     */
    private int backgroundColor=0;

    /**
     * 字体
     */
    private Typeface typeface=null;

    /**
     * 是否编辑
     */
    private boolean isEdit=false;

    /**
     * 是否背景色
     */
    private boolean hasBackground =false;
    /**
     * Palette index of the highlighted swatch; ColorAdapter reads it while binding, and with a
     * background on, index 0 means black text and any other index white.
     */
    private int selectedColorIndex=0;


    /**
     * Stores the flag under the key isEditNot, which onCreateView reads back with false as its
     * default.
     */
    public static TextEditorFragment newInstance(boolean isEdit) {
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEditNot", isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_editor, container, false);
        // Fullscreen is cleared and the window set to resize so the keyboard pushes the editor up
        // instead of covering it; returnToFrame adds the fullscreen flag back on leaving.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textInput = view.findViewById(R.id.text_input);
        panel = view.findViewById(R.id.key_board_pan);
        fontList = view.findViewById(R.id.font_list);
        colorButton = view.findViewById(R.id.color_button);
        fontButton = view.findViewById(R.id.font_button);
        colorList = view.findViewById(R.id.background_color_list);
        backgroundButton = view.findViewById(R.id.background_button);
        isEdit=getArguments().getBoolean("isEditNot",false);

        RelativeLayout textOk = view.findViewById(R.id.ok);
        textOk.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        RelativeLayout colorOk = view.findViewById(R.id.color_ok);
        colorOk.setOnClickListener(this);
        // Fonts show as a vertical grid of two columns, colors as a single horizontal row.
        fontList.setLayoutManager(new GridLayoutManager(requireActivity(), 2, GridLayoutManager.VERTICAL, false));
        colorList.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The default for a new sticker; edit mode overwrites it from the host below.
        textColor = Color.WHITE;
        // Edit mode copies the host's current style into the fields and the input, casting the
        // host by frameType; a nonzero back color marks a background in use, so a host returning 0
        // leaves hasBackground false and the button in its plain state.
        if(isEdit&& DualFrameActivity.frameType.equals("dual")){
            textColor=((DualFrameActivity)requireActivity()).getTextColor();
            typeface=((DualFrameActivity)requireActivity()).getTextTypeface();
            backgroundColor=((DualFrameActivity)requireActivity()).getBackTextColor();
            if(backgroundColor!=0){
                hasBackground=true;
                backgroundButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.backgound_bn));
            }
            textInput.setText(((DualFrameActivity)requireActivity()).getTextContent());
            textInput.setTextColor(textColor);
            // A color of 0 is fully transparent, so with no background the rounded shape stays
            // invisible.
            applyEditBackground(backgroundColor);
            if(typeface!=null)
                textInput.setTypeface(typeface);
        }else if (isEdit){
            textColor=((SingleFrameActivity)requireActivity()).getTextColor();
            typeface=((SingleFrameActivity)requireActivity()).getTextTypeface();
            backgroundColor = ((SingleFrameActivity)requireActivity()).getBackTextColor();
            if(backgroundColor!=0){
                hasBackground=true;
                backgroundButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.backgound_bn));
            }

            textInput.setText(((SingleFrameActivity)requireActivity()).getTextContent());
            textInput.setTextColor(textColor);
            applyEditBackground(backgroundColor);
            if(typeface!=null)
                textInput.setTypeface(typeface);
        }
        // Must run after the style is loaded, because the swatch to preselect is found by matching
        // the current color.
        loadColorList();
        setupColorPicker();
        // A no-op listener makes the input clickable without any action of its own.
        textInput.setOnClickListener(TextEditorFragment::ignoreClick);
        // Opening the keyboard at once lets the user type straight away; the keyboard listener
        // then hides the font panel.
        showKeyboard();
        return view;
    }



    private void setupColorPicker() {
         // panelVisible follows the real keyboard state whether it opened through showKeyboard,
         // the color button or the user tapping the input.
         KeyboardVisibilityEvent.setEventListener(requireActivity(), isOpen -> setPanelVisible(isOpen));
    }

    /**
     * 点击时不做任何处理
     */
    private static void ignoreClick(View v){}
    /**
     * Stores the typeface that the ok handler sends to the host and previews it in the input;
     * FontAdapter calls this when a font is tapped.
     */
    public void applyTypeface(Typeface tf,int selectedFontIndex){
        typeface=tf;
        textInput.setTypeface(tf);
    }

    /**
     * 加载颜色列表
     */

    private void loadColorList(){
        // The adapter is built once and kept, so later calls only reattach it.
        if(colorAdapter==null) {
            // With a background on, the swatch to highlight is the background color, otherwise the
            // text color; only edit mode searches, e.g. white text without a background selects
            // the first palette entry equal to white, and with no match index 0 stays selected.
            int color=hasBackground?backgroundColor:textColor;
            ArrayList<Integer> colors = GardenFrameApplication.getInstance().getColorPalette();
            if(isEdit) {
                for (int i = 0; i < colors.size(); i++) {
                    if(colors.get(i)==color) {
                        selectedColorIndex = i;
                        break;
                    }
                }
            }
            colorAdapter=new ColorAdapter(colors);
        }
        colorList.setAdapter(colorAdapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
             case R.id.ok:
                // The keyboard is hidden first so it does not linger over the frame once
                // fullscreen is restored.
                if(panelVisible) hideKeyboard();
                returnToFrame();
                // Without a background, 0 goes to the host as the back color; with one, the text
                // color is taken from the swatch index as applyTextColor showed it, e.g. a
                // background at index 3 sends white text.
                if(!hasBackground){
                    backgroundColor=0;
                }else{
                    textColor=selectedColorIndex==0?Color.BLACK:Color.WHITE;
                }
                // Edit mode restyles the host's existing sticker, otherwise a new one is added
                // with the current input text; a frameType other than dual or single sends
                // nothing.
                if(DualFrameActivity.frameType.equals("dual")){
                    if (isEdit)
                        ((DualFrameActivity)requireActivity()).applyTextStyle(textColor,backgroundColor,typeface,textInput.getText().toString());
                    else
                        ((DualFrameActivity)requireActivity()).addTextSticker(textColor,backgroundColor,typeface,textInput.getText().toString());
                }else if (DualFrameActivity.frameType.equals("single")){
                    if (isEdit)
                        ((SingleFrameActivity)requireActivity()).applyTextStyle(textColor,backgroundColor,typeface,textInput.getText().toString());
                    else
                        ((SingleFrameActivity)requireActivity()).addTextSticker(textColor,backgroundColor,typeface,textInput.getText().toString());
                }
                break;
            // Leaves the editor without sending anything to the host.
            case R.id.color_ok:
                if(panelVisible) hideKeyboard();
                returnToFrame();
                break;
             // Shows the font panel and fills its grid, then hides the keyboard so the panel gets
             // the space.
             case R.id.font_button:
                tintIcon(fontButton);
                panel.setVisibility(View.VISIBLE);
                loadFontList();
                if(panelVisible) hideKeyboard();
                break;
            case R.id.background_button:
                // Turning the background off moves the background color back to the text, e.g. a
                // red fill becomes red text on a transparent fill; turning it on uses the current
                // text color as the fill and lets applyTextColor show black or white text by
                // swatch index.
                if(hasBackground){
                    // A background color of 0 keeps the existing text color instead of making the
                    // text transparent.
                    textColor=backgroundColor!=0?backgroundColor:textColor;
                    backgroundColor=0;
                    applyEditBackground(backgroundColor);
                    previewTextColor(textColor);
                    hasBackground=false;
                    backgroundButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.background));
                }else{
                    hasBackground =true;
                    applyTextColor(textColor,selectedColorIndex);
                    backgroundButton.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.backgound_bn));
                }
                break;
            // Toggles the keyboard and hides the font panel, so the color row is what stays
            // showing.
            case R.id.color_button:
                tintIcon(colorButton);
                if(panelVisible) hideKeyboard(); else showKeyboard();
                panel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Background mode: the chosen color becomes both the fill and the stored text color, while the
     * input shows black text for index 0 and white otherwise; the ok handler later swaps textColor
     * for that same black or white.
     */
    private void applyTextColor(int color,int selectedIndex){
        backgroundColor=color;
        textColor=color;
        textInput.setTextColor(selectedIndex==0?Color.BLACK:Color.WHITE);
        applyEditBackground(backgroundColor);
    }
    /**
     * Plain-text mode: sets and shows the text color without touching the background.
     */
    private void previewTextColor(int color){
        textColor=color;
        textInput.setTextColor(color);
    }



    /**
     * 图标着色
     */
    private void tintIcon(ImageView tintedIcon) {
        // Both icons are reset to the base tint before the chosen one is tinted blue, so only one
        // looks active at a time.
        fontButton.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.icon_base), PorterDuff.Mode.MULTIPLY);
        colorButton.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.icon_base), PorterDuff.Mode.MULTIPLY);
        tintedIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.blue), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * 加载字体列表
     */
    private void loadFontList() {
        // Each entry of the fontList string array is a file name under the fonts asset folder,
        // wrapped in an OnlineTTF.
        List<String> OnlineFontList=Arrays.asList(getResources().getStringArray(R.array.fontList));
        // The list is rebuilt on every font button press, but the adapter is created only once, so
        // it keeps the list from the first call.
        fonts=new ArrayList<>();
        for (int i=0;i<OnlineFontList.size();i++){
            OnlineTTF onlineTTF = new OnlineTTF();
            onlineTTF.setFfile(OnlineFontList.get(i));
            fonts.add(onlineTTF);
        }

        // An empty array leaves the grid without an adapter; since fontCount equals the array
        // size, every row takes the asset branch.
        if(OnlineFontList.size()>0&&fontAdapter==null){
            fontAdapter=new FontAdapter(TextEditorFragment.this, fonts,OnlineFontList.size());
            fontList.setAdapter(fontAdapter);
        }
    }

    /**
     * 返回主界面
     */
    private void returnToFrame() {
        // Restores the fullscreen flag cleared in onCreateView and asks the host to re-enter
        // fullscreen; any frameType other than dual is treated as the single host.
        if(DualFrameActivity.frameType.equals("dual")) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((DualFrameActivity) requireActivity()).enterFullscreen();
        } else {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((SingleFrameActivity) requireActivity()).enterFullscreen();
        }
    }

    /**
     * 显示键盘,聚焦到输入框
     */
    private void showKeyboard() {
        // Focus goes to the input first so the forced keyboard types into it.
        textInput.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard's state, which is why the color button only calls
            // this when panelVisible is false.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }
    }
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = requireActivity().getCurrentFocus();
        // if no view can have focus, create a view
        if (v == null)
            v = new View(requireActivity());
        if (imm != null) {
            // Hiding uses the window of the focused view, normally the input.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A grid adapter over OnlineTTF entries where positions below fontCount load from assets and
     * later ones from a file path; the selected row is drawn white, the rest white_grey, and a tap
     * loads the typeface and passes it to the fragment.
     */
    public class FontAdapter extends  RecyclerView.Adapter<FontAdapter.FontViewHolder>{
        private TextEditorFragment owner;
        private List fonts;
        private int fontCount;

        /**
         * The highlight lives only in this adapter and starts at 0, even in edit mode.
         */
        private int selectedIndex=0;

        public FontAdapter(TextEditorFragment owner, List fonts, int fontCount){
            this.owner=owner;
            this.fonts=fonts;
            this.fontCount=fontCount;
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            bindFontItem(holder,position);
        }

        public void bindFontItem(FontViewHolder holder, int position){
            if(fontCount>position){
                holder.fontName.setVisibility(View.VISIBLE);
                // The label is the file name with its last four characters cut, e.g. Serif.ttf
                // shows as Serif.
                holder.fontName.setText(((OnlineTTF)fonts.get(position)).getFfile().substring(0, ((OnlineTTF)fonts.get(position)).getFfile().length() -4));
                Typeface tf;
                // A font that fails to load is logged and the label keeps its default typeface.
                try
                {
                    tf = Typeface.createFromAsset(owner.requireActivity().getAssets(), "fonts/" + ((OnlineTTF)fonts.get(position)).getFfile());
                    holder.fontName.setTypeface(tf);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }else {
                // File-based entries show their name with underscores turned into spaces, minus
                // its first 13 and last 4 characters.
                String fontLabelTitle = ((OnlineTTF) fonts.get(position)).getName().replace("_"," ");
                holder.fontName.setText(fontLabelTitle.substring(13, fontLabelTitle.length()-4));
                Typeface tf = Typeface.createFromFile(((OnlineTTF) fonts.get(position)).getFilePath());

                holder.fontName.setTypeface(tf);
            }
            // The color is set in both cases because holders are recycled and would otherwise keep
            // a previous row's highlight.
            if(selectedIndex==position)
                holder.fontName.setTextColor(owner.requireActivity().getResources().getColor(R.color.white));
            else
                holder.fontName.setTextColor(owner.requireActivity().getResources().getColor(R.color.white_grey));
            // After each tap notifyDataSetChanged rebinds every row so the old highlight turns
            // grey.
            holder.fontName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fontCount>position){
                        try
                        {
                            // selectedIndex is set before loading, so a load that throws still
                            // moves the highlight.
                            selectedIndex=position;
                            // This writes the fragment's typeface field directly as well as
                            // passing it through applyTypeface.
                            typeface= Typeface.createFromAsset(owner.requireActivity().getAssets(), "fonts/" + ((OnlineTTF)fonts.get(position)).getFfile());
                            owner.applyTypeface(typeface,holder.getAdapterPosition());
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else {
                        File font_file = new File(((OnlineTTF)fonts.get(position)).getFilePath());
                        // A missing file leaves the selection unchanged and shows a toast.
                        if(font_file.exists())
                        {
                            selectedIndex=position;
                            typeface = Typeface.createFromFile(((OnlineTTF)fonts.get(position)).getFilePath());
                            owner.applyTypeface(typeface,holder.getAdapterPosition());

                        } else {
                            Toast.makeText(owner.requireActivity(), owner.requireActivity().getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                    notifyDataSetChanged();
                }
            });

        }


        @Override
        public int getItemCount() {
            // Rows beyond fontCount take the file-based branch in bindFontItem.
            return fonts.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class FontViewHolder extends RecyclerView.ViewHolder{
            TextView fontName;
            private FontViewHolder(View itemview){
                super(itemview);
                fontName=itemview.findViewById(R.id.text_font_name);
            }
        }
    }
    /**
     * A horizontal palette of round swatches whose selection lives in the fragment's
     * selectedColorIndex, so the ok handler can read it; a tap restyles the fill in background
     * mode or previews the text color otherwise.
     */
    public class ColorAdapter extends  RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private ArrayList colors;
        public ColorAdapter(ArrayList colors){
            this.colors = colors;
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color,parent,false));
        }
        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            bindColorItem(holder,position);
        }
        public void bindColorItem(ColorViewHolder holder,int position){
            // The mark is made invisible rather than gone so every swatch keeps the same size and
            // spacing.
            if(selectedColorIndex==position){
                holder.selectedMark.setImageResource(R.drawable.selected_mark);
                holder.selectedMark.setVisibility(View.VISIBLE);
            }else
                holder.selectedMark.setVisibility(View.INVISIBLE);
            // Palette entries come from an untyped list, hence the cast to int.
            ShapeDrawable color = createColorSwatch((int) colors.get(position));
            holder.colorSwatch.setImageDrawable(color);
            holder.colorSwatch.setOnClickListener(v -> onColorClicked(holder,position,v));
        }
        private void onColorClicked(ColorViewHolder holder, int position, View view){
            try {
                if(hasBackground) {
                    // The index comes from the holder's adapter position while the color comes
                    // from the bound position.
                    selectedColorIndex=holder.getAdapterPosition();
                    applyTextColor(((int) colors.get(position)), holder.getAdapterPosition());
                }
                else {
                    selectedColorIndex=holder.getAdapterPosition();
                    previewTextColor((int) colors.get(position));
                }
                // Rebinding all swatches moves the selection mark to the tapped one.
                notifyDataSetChanged();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * A circle given a fixed intrinsic size from size_28, so the ImageView has a definite size
         * to lay it out at.
         */
        private ShapeDrawable createColorSwatch(@ColorInt int color){
            ShapeDrawable coloredCircleBackground=new ShapeDrawable(new OvalShape());
            coloredCircleBackground.setIntrinsicWidth((int) requireActivity().getResources().getDimension(R.dimen.size_28));
            coloredCircleBackground.setIntrinsicHeight((int) requireActivity().getResources().getDimension(R.dimen.size_28));
            coloredCircleBackground.getPaint().setColor(color);
            return coloredCircleBackground;
        }


        @Override
        public int getItemCount() {
            return colors.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder{
            ImageView colorSwatch;
            ImageView selectedMark;
            private ColorViewHolder(View itemview){
                super(itemview);
                colorSwatch=itemview.findViewById(R.id.item_color_swatch);
                selectedMark=itemview.findViewById(R.id.item_selected_mark);
            }
        }
    }

    /**
     * Called with the keyboard state: opening the keyboard hides the font panel, closing it leaves
     * the panel as it is, and panelVisible records whether the keyboard is open for the hide and
     * toggle calls in onClick.
     */
    private void setPanelVisible(boolean visible){
        if(visible)
            panel.setVisibility(View.GONE);
        panelVisible=visible;
    }

    /**
     * The background drawable must be a GradientDrawable for the cast below; it is reset to the
     * rounded drawable and mutated before coloring so the color is not shared with other users of
     * that resource, e.g. 0 gives a transparent fill.
     */
    private void applyEditBackground(int color){
        textInput.setBackground(getResources().getDrawable(R.drawable.rounded_rect_bg));
        GradientDrawable shapeDrawable = (GradientDrawable) textInput.getBackground().mutate();
        shapeDrawable.setColor(color);
        shapeDrawable.invalidateSelf();
    }
}
